/*
 * A serializable description of one column, filled field by field from JDBC metadata in
 * DbConnection.getColumns and from result metadata in its cursor, and read back through the
 * getters and ColumnDictionary. Fields are public and the getters return them unchanged.
 */
package NorriNor;

import java.io.Serializable;

public class ColumnInfo implements Serializable {
    /**
     * 1-based: set from ORDINAL_POSITION, or as index plus one for result columns.
     */
    public int ordinal;
    public String catalogName;
    public String schemaName;
    public String tableName;
    public String name;
    /**
     * A java.sql.Types code.
     */
    public int dataType;
    /**
     * This and the ODBC and flag fields through indexKey are left at their defaults by
     * DbConnection.
     */
    public int odbcDataType;
    public int displaySize;
    public int odbcColumnType;
    public int odbcDisplaySize;
    public boolean dirty;
    public boolean hidden;
    public boolean facet;
    public boolean primaryKey;
    public boolean partitionKey;
    public boolean foreignKey;
    public boolean indexKey;
    public String taskPartitionName;
    public String taskPartitionType;
    /**
     * True unless JDBC reports columnNoNulls, so an unknown nullability counts as nullable.
     */
    public boolean nullable;
    /**
     * True only when IS_AUTOINCREMENT is "YES".
     */
    public boolean autoIncrement;
    public boolean identity;
    public boolean ownedByDb;

    public int getOrdinal() {
        return ordinal;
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

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public int getOdbcDataType() {
        return odbcDataType;
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public int getOdbcColumnType() {
        return odbcColumnType;
    }

    public int getOdbcDisplaySize() {
        return odbcDisplaySize;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFacet() {
        return facet;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isPartitionKey() {
        return partitionKey;
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    public boolean isIndexKey() {
        return indexKey;
    }

    public String getTaskPartitionName() {
        return taskPartitionName;
    }

    public String getTaskPartitionType() {
        return taskPartitionType;
    }
}
