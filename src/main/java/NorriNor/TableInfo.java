/*
 * A serializable record for one table or view, with public fields and getters; its full name is
 * built from catalog, schema and name.
 */
package NorriNor;

import java.io.Serializable;

public class TableInfo implements Serializable {
    public String catalogName;
    public String schemaName;
    public String name;
    public String type;
    public String remarks;
    public boolean hidden;

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRemarks() {
        return remarks;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Builds a new QualifiedName on every call; the cache test expects c.s.t2 for catalog c,
     * schema s and table t2.
     */
    public String getFullName() {
        return QualifiedName.of(catalogName, schemaName, name).build().getFullName();
    }
}
