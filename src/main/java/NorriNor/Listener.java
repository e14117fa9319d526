package NorriNor;

/**
 * Marker for the callbacks a caller can register.
 */
public interface Listener {
}
