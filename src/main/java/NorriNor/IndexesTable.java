/*
 * Cache table for index metadata, scoped by catalog, schema and table name. It builds select and
 * delete queries for one table's scope and the parameterised insert, and reads cached rows back as
 * IndexInfo objects.
 */
package NorriNor;

public class IndexesTable extends CacheTable {
    public IndexesTable(QualifiedName tableName) {
        super(tableName, scopedColumns("TableName"));
    }

    public CacheQuery createSelectQuery(String catalog, String schema, String table) {
        return createSelectQuery(scope(catalog, schema, "TableName", table));
    }

    public CacheQuery createDeleteQuery(String catalog, String schema, String table) {
        return createDeleteQuery(scope(catalog, schema, "TableName", table));
    }

    /**
     * p0 row sequence, p2 catalog, p3 schema, p4 table, p11 MetaData, p12 UpdateTime.
     */
    public SqlStatement getInsertStatement() {
        // Parameters 1 and 5 to 10 are not stored.
        return createInsertStatement(set("RowSeq", 0), set("CatalogName", 2), set("SchemaName", 3), set("TableName", 4),
                set("MetaData", 11), set("UpdateTime", 12));
    }

    public IndexInfo[] readIndexes(CacheResultSet rs) throws Exception {
        return read(rs, new IndexInfo[0]);
    }
}
