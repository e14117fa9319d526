/*
 * Holds one row of index metadata as plain serializable fields, so the index cache can store it
 * and read it back as IndexInfo[].
 */
package NorriNor;

import java.io.Serializable;

public class IndexInfo implements Serializable {
    /**
     * Fields are public and set directly by whoever fills the row. The getters only read them
     * back, so the class enforces no invariants.
     */
    public int ordinalPosition;
    public String catalogName;
    public String schemaName;
    public String tableName;
    public String indexName;
    public String indexQualifier;
    public String columnName;
    public boolean nonUnique;
    public boolean ascending;
    public int type;

    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getIndexQualifier() {
        return indexQualifier;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isNonUnique() {
        return nonUnique;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getType() {
        return type;
    }
}
