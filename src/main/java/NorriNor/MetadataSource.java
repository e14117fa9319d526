/*
 * Supplies column metadata for the given catalog, schema, table and column.
 */
package NorriNor;

public interface MetadataSource {
    ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;
}
