/*
 * Supplies a factory that ignores its arguments and returns a new in-memory CacheHandle per call.
 */
package NorriNor;

public final class CacheStoreFactories {
    private CacheStoreFactories() {
    }

    /**
     * The in-memory store.
     */
    public static CacheStoreFactory forContext(ConnectionContext context) {
        return (config, ctx) -> new CacheHandle();
    }
}
