/*
 * Holds the numeric identifier of the metadata cache type.
 */
package NorriNor;

public final class CacheTypes {
    public static final long METADATA = 1L;

    private CacheTypes() {
    }
}
