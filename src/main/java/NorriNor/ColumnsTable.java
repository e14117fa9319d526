/*
 * Cache table of column metadata, scoped by catalog, schema and table name, with selects, deletes,
 * inserts and reading rows back as ColumnInfo.
 */
package NorriNor;

public class ColumnsTable extends CacheTable {
    public ColumnsTable(QualifiedName tableName) {
        super(tableName, scopedColumns("TableName"));
    }

    public CacheQuery createSelectQuery(String catalog, String schema, String table) {
        return createSelectQuery(scope(catalog, schema, "TableName", table));
    }

    public CacheQuery createDeleteQuery(String catalog, String schema, String table) {
        return createDeleteQuery(scope(catalog, schema, "TableName", table));
    }

    /**
     * p0 the column's ordinal, p1 catalog, p2 schema, p3 table, p19 MetaData, p20 UpdateTime.
     */
    public SqlStatement getInsertStatement() {
        // Parameter numbers are positions in the writer's list, so p4 to p18 are left out of this
        // insert.
        return createInsertStatement(set("RowSeq", 0), set("CatalogName", 1), set("SchemaName", 2), set("TableName", 3),
                set("MetaData", 19), set("UpdateTime", 20));
    }

    public ColumnInfo[] readColumns(CacheResultSet rs) throws Exception {
        return read(rs, new ColumnInfo[0]);
    }
}
