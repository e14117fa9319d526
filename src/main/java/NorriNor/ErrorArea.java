/*
 * Names the driver area an error comes from, used as the message prefix.
 */
package NorriNor;

public enum ErrorArea {
    METADATA, STMT
}
