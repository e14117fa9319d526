/*
 * Builds a text key from properties as name=value; pairs sorted by name, so equal property sets
 * give equal keys, e.g. b=2 and a=1 give "a=1;b=2;".
 */
package NorriNor;

import java.util.Properties;
import java.util.TreeSet;

public class CacheKeyBuilder {
    private final StringBuilder key = new StringBuilder();

    /**
     * Appends name=value; for each property, sorted by name.
     */
    public CacheKeyBuilder append(Properties properties) {
        for (String name : new TreeSet<String>(properties.stringPropertyNames())) {
            key.append(name).append('=').append(properties.getProperty(name)).append(';');
        }
        return this;
    }

    public String build() {
        return key.toString();
    }
}
