/*
 * Checked driver error whose message starts with its area, e.g. "STMT: ...".
 */
package NorriNor;

public class DriverException extends Exception {
    public DriverException(ErrorArea area, int code, String message) {
        super(area + ": " + message);
    }
}
