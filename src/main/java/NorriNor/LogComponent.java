/*
 * Tags log messages with the part of the driver that wrote them.
 */
package NorriNor;

public enum LogComponent {
    CACHE
}
