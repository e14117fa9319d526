/*
 * Keeps two separate reference-counted registries, one of cache handles and one of lock handles,
 * each keyed by string; every public method synchronises on the manager, so counts and maps change
 * together.
 */
package NorriNor;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * Hands out one cache handle and one lock handle per key, counting the holders; a handle is
 * dropped at its last release.
 */
public class CacheManager {
    private final Map<String, CacheHandle> caches = new HashMap<String, CacheHandle>();
    private final Map<String, Integer> cacheHolders = new HashMap<String, Integer>();
    private final Map<String, CacheHandle> locks = new HashMap<String, CacheHandle>();
    private final Map<String, Integer> lockHolders = new HashMap<String, Integer>();

    public synchronized CacheHandle acquireCache(String key, CacheStoreFactory factory, Properties config, ConnectionContext context) {
        // The factory runs only on the first acquire of a key, while the manager's lock is held.
        return acquire(caches, cacheHolders, key, () -> factory.create(config, context));
    }

    public synchronized CacheHandle acquireLock(String key) {
        return acquire(locks, lockHolders, key, CacheHandle::new);
    }

    public synchronized void releaseCache(String key) {
        release(caches, cacheHolders, key);
    }

    public synchronized void releaseLock(String key) {
        release(locks, lockHolders, key);
    }

    private static CacheHandle acquire(Map<String, CacheHandle> handles, Map<String, Integer> holders, String key, Supplier<CacheHandle> create) {
        // The count rises on every acquire, including the one that creates the handle.
        holders.merge(key, 1, Integer::sum);
        return handles.computeIfAbsent(key, k -> create.get());
    }

    private static void release(Map<String, CacheHandle> handles, Map<String, Integer> holders, String key) {
        final Integer count = holders.get(key);
        if (count == null) {
            return;
        }
        // E.g. with two holders the first release drops the count to 1 and keeps the handle; the
        // second removes both entries, so the next acquire creates a fresh handle. Releasing a key
        // never acquired does nothing.
        if (count > 1) {
            holders.put(key, count - 1);
        } else {
            holders.remove(key);
            handles.remove(key);
        }
    }
}
