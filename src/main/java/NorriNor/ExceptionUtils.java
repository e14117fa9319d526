/*
 * Sets an exception's cause and returns it with its type kept, so it can be thrown directly.
 */
package NorriNor;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static <T extends Throwable> T withCause(T ex, Throwable cause) {
        ex.initCause(cause);
        return ex;
    }
}
