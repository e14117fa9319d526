/*
 * Creates a cache handle from the cache configuration and connection context.
 */
package NorriNor;

import java.util.Properties;

public interface CacheStoreFactory {
    CacheHandle create(Properties config, ConnectionContext context);
}
