/*
 * A serializable record of a schema's name and its catalog, with getters.
 */
package NorriNor;

import java.io.Serializable;

public class SchemaInfo implements Serializable {
    public String catalogName;
    public String name;

    public String getCatalogName() {
        return catalogName;
    }

    public String getName() {
        return name;
    }
}
