package NorriNor;

import java.util.ArrayList;

/**
 * The columns a provider lists, read by index.
 */
public class ColumnDictionary extends ArrayList<ColumnInfo> {
    public ColumnDictionary() {
    }

    public ColumnDictionary(ColumnDictionary columns) {
        super(columns);
    }

    /**
     * Keeps the columns of that table, comparing names ignoring case when ignoreCase is set or the
     * connection is not case-sensitive, and returns this dictionary.
     */
    public ColumnDictionary forTable(String table, boolean ignoreCase, ConnectionSpec spec) {
        final boolean anyCase = ignoreCase || !spec.isCaseSensitive();
        removeIf(c -> !(anyCase ? table.equalsIgnoreCase(c.getTableName()) : table.equals(c.getTableName())));
        return this;
    }

    public String getCatalog(int i) {
        return get(i).getCatalogName();
    }

    public String getSchema(int i) {
        return get(i).getSchemaName();
    }

    public String getTableName(int i) {
        return get(i).getTableName();
    }

    public String getColumnName(int i) {
        return get(i).getName();
    }

    public int getDataType(int i) {
        return get(i).getDataType();
    }

    public int getOrdinal(int i) {
        return get(i).getOrdinal();
    }

    public boolean isNullable(int i) {
        return get(i).nullable;
    }

    public boolean isPrimaryKey(int i) {
        return get(i).isPrimaryKey();
    }

    public boolean isAutoIncrement(int i) {
        return get(i).autoIncrement;
    }

    public boolean isIdentity(int i) {
        return get(i).identity;
    }

    public boolean isOwnedByDb(int i) {
        return get(i).ownedByDb;
    }
}
