package NorriNor;

public abstract class ConnectionContext {
    public abstract String getProperty(String name);

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        final String value = getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getIntProperty(String name, int defaultValue) {
        final String value = getProperty(name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * A new, unopened connection to the cache database (property CacheConnection) or to the
     * provider's database (property Connection).
     */
    public DbConnection createConnection(boolean cache) {
        return new DbConnection(getProperty(cache ? "CacheConnection" : "Connection"));
    }
}
