/*
 * Maps procedure parameter metadata onto a cache table scoped by catalog, schema and procedure
 * name: it builds select and delete queries for one procedure's scope and the insert statement
 * whose numbered parameter slots carry a row, and it reads result rows back into SpParameterInfo
 * objects.
 */
package NorriNor;

/**
 * Parameters of procedures.
 */
public class SpParamsTable extends CacheTable {
    public SpParamsTable(QualifiedName tableName) {
        super(tableName, scopedColumns("ProcedureName"));
    }

    public CacheQuery createSelectQuery(String catalog, String schema, String procedure) {
        return createSelectQuery(scope(catalog, schema, "ProcedureName", procedure));
    }

    public CacheQuery createDeleteQuery(String catalog, String schema, String procedure) {
        return createDeleteQuery(scope(catalog, schema, "ProcedureName", procedure));
    }

    /**
     * p0 row sequence, p2 catalog, p3 schema, p4 procedure, p16 MetaData, p17 UpdateTime.
     */
    public SqlStatement getInsertStatement() {
        return createInsertStatement(set("RowSeq", 0), set("CatalogName", 2), set("SchemaName", 3), set("ProcedureName", 4),
                set("MetaData", 16), set("UpdateTime", 17));
    }

    public SpParameterInfo[] readParameters(CacheResultSet rs) throws Exception {
        return read(rs, new SpParameterInfo[0]);
    }
}
