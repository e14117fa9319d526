package NorriNor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One monitor per scope; readers and writers of a scope share it, so they exclude each other.
 */
public class CacheHandle {
    private final Map<List<String>, Object> monitors = new HashMap<List<String>, Object>();

    public synchronized Object getReadLock(String catalog, String schema, String name, String meta) {
        return monitors.computeIfAbsent(Arrays.asList(catalog, schema, name, meta), k -> new Object());
    }

    public Object getWriteLock(String catalog, String schema, String name, String meta) {
        return getReadLock(catalog, schema, name, meta);
    }
}
