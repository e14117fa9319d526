/*
 * Supplies connection settings from a Properties object to the ConnectionContext lookups, and
 * matches names without regard to case.
 */
package NorriNor;

import java.util.Properties;

public class DriverContext extends ConnectionContext {
    private final Properties properties;

    public DriverContext(Properties properties) {
        this.properties = properties;
    }

    /**
     * Looks the name up ignoring case.
     */
    @Override
    public String getProperty(String name) {
        // Every key is scanned in turn. If two keys differ only in case, the first one the set
        // iteration meets wins.
        for (String key : properties.stringPropertyNames()) {
            if (key.equalsIgnoreCase(name)) {
                return properties.getProperty(key);
            }
        }
        return null;
    }

    public Properties getConnectionProperties() {
        return properties;
    }
}
