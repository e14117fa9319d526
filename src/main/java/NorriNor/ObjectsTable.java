/*
 * Stores catalogs, schemas, tables, procedures and functions in one cache table and keeps them
 * apart by the ObjectType column. Each select or delete query goes through objects(), which
 * narrows by catalog, schema and ObjectName through scope and then requires the exact type, so a
 * query for one kind never touches rows of another. Each insert writes the type as a literal and
 * takes the other values from numbered statement parameters. The read methods turn selected rows
 * back into info arrays, and procedures and functions both come back as ProcedureInfo.
 */
package NorriNor;

import java.util.Arrays;

/**
 * Catalogs, schemas, tables, procedures and functions, told apart by the ObjectType that each
 * insert statement sets.
 */
public class ObjectsTable extends CacheTable {
    /**
     * These strings are stored in ObjectType and matched exactly by every filter here, so rows
     * cached under any other spelling would never be found.
     */
    private static final String CATALOG = "CATALOG";
    private static final String SCHEMA = "SCHEMA";
    private static final String TABLE = "TABLE";
    private static final String PROCEDURE = "PROCEDURE";
    private static final String FUNCTION = "FUNCTION";

    public ObjectsTable(QualifiedName tableName) {
        // One column set serves all five kinds, and each insert assigns only the columns its kind
        // uses. For example, catalog rows leave SchemaName, ObjectName and TableType unassigned.
        super(tableName, column("ObjectType", "VARCHAR", 20), column("RowSeq", "INTEGER", 0),
                column("CatalogName", "VARCHAR", 255), column("SchemaName", "VARCHAR", 255),
                column("ObjectName", "VARCHAR", 255), column("TableType", "VARCHAR", 40),
                column("MetaData", "VARCHAR", 0), column("UpdateTime", "TIMESTAMP", 0));
    }

    public CacheQuery createCatalogsSelectQuery() {
        return createSelectQuery(objects(CATALOG, null, null, null));
    }

    public CacheQuery createCatalogsDeleteQuery() {
        return createDeleteQuery(objects(CATALOG, null, null, null));
    }

    public CacheQuery createSchemasSelectQuery(String catalog) {
        return createSelectQuery(objects(SCHEMA, catalog, null, null));
    }

    public CacheQuery createSchemasDeleteQuery(String catalog) {
        return createDeleteQuery(objects(SCHEMA, catalog, null, null));
    }

    public CacheQuery createTablesSelectQuery(String catalog, String schema, String table, String[] types) {
        return createSelectQuery(tables(catalog, schema, table, types));
    }

    public CacheQuery createTablesDeleteQuery(String catalog, String schema, String table, String[] types) {
        return createDeleteQuery(tables(catalog, schema, table, types));
    }

    public CacheQuery createProceduresSelectQuery(String catalog, String schema, String procedure) {
        return createSelectQuery(objects(PROCEDURE, catalog, schema, procedure));
    }

    public CacheQuery createProceduresDeleteQuery(String catalog, String schema, String procedure) {
        return createDeleteQuery(objects(PROCEDURE, catalog, schema, procedure));
    }

    public CacheQuery createFunctionsSelectQuery(String catalog, String schema, String function) {
        return createSelectQuery(objects(FUNCTION, catalog, schema, function));
    }

    public CacheQuery createFunctionsDeleteQuery(String catalog, String schema, String function) {
        return createDeleteQuery(objects(FUNCTION, catalog, schema, function));
    }

    /**
     * p0 row sequence, p1 name, p2 MetaData, p3 UpdateTime.
     */
    public SqlStatement getCatalogInsertStatement() {
        return createInsertStatement(new ColumnAssignment("ObjectType", new Literal(CATALOG)), set("RowSeq", 0),
                set("CatalogName", 1), set("MetaData", 2), set("UpdateTime", 3));
    }

    /**
     * p0 row sequence, p1 catalog, p2 name, p3 MetaData, p4 UpdateTime.
     */
    public SqlStatement getSchemaInsertStatement() {
        // A schema keeps its own name in ObjectName and its catalog in CatalogName, leaving
        // SchemaName unassigned. This is why the schema queries filter by catalog alone.
        return createInsertStatement(new ColumnAssignment("ObjectType", new Literal(SCHEMA)), set("RowSeq", 0),
                set("CatalogName", 1), set("ObjectName", 2), set("MetaData", 3), set("UpdateTime", 4));
    }

    /**
     * p0 row sequence, p1 catalog, p2 schema, p3 name, p4 type, p8 MetaData, p9 UpdateTime.
     */
    public SqlStatement getTableInsertStatement() {
        // Parameters 5 to 7 are not stored, so the caller's values must sit at the listed
        // positions.
        return createInsertStatement(new ColumnAssignment("ObjectType", new Literal(TABLE)), set("RowSeq", 0),
                set("CatalogName", 1), set("SchemaName", 2), set("ObjectName", 3), set("TableType", 4),
                set("MetaData", 8), set("UpdateTime", 9));
    }

    /**
     * Procedures and functions share one insert layout and differ only in the ObjectType literal.
     */
    public SqlStatement getProcedureInsertStatement() {
        return routineInsertStatement(PROCEDURE);
    }

    public SqlStatement getFunctionInsertStatement() {
        return routineInsertStatement(FUNCTION);
    }

    public CatalogInfo[] readCatalogs(CacheResultSet rs) throws Exception {
        return read(rs, new CatalogInfo[0]);
    }

    public SchemaInfo[] readSchemas(CacheResultSet rs) throws Exception {
        return read(rs, new SchemaInfo[0]);
    }

    public TableInfo[] readTables(CacheResultSet rs) throws Exception {
        return read(rs, new TableInfo[0]);
    }

    public ProcedureInfo[] readProcedures(CacheResultSet rs) throws Exception {
        return read(rs, new ProcedureInfo[0]);
    }

    /**
     * Rows have the same shape as procedures; only the ObjectType in the select decides which kind
     * comes back.
     */
    public ProcedureInfo[] readFunctions(CacheResultSet rs) throws Exception {
        return read(rs, new ProcedureInfo[0]);
    }

    /**
     * p0 row sequence, p1 catalog, p2 schema, p3 name, p6 MetaData, p7 UpdateTime.
     */
    private SqlStatement routineInsertStatement(String objectType) {
        return createInsertStatement(new ColumnAssignment("ObjectType", new Literal(objectType)), set("RowSeq", 0),
                set("CatalogName", 1), set("SchemaName", 2), set("ObjectName", 3), set("MetaData", 6), set("UpdateTime", 7));
    }

    /**
     * Every select and delete in this class is built from this filter, so a delete only removes
     * rows of the given type.
     */
    private static Filter objects(String objectType, String catalog, String schema, String name) {
        return scope(catalog, schema, "ObjectName", name).equal("ObjectType", objectType);
    }

    private static Filter tables(String catalog, String schema, String table, String[] types) {
        // A null types array passes null to in() instead of a list. Otherwise Arrays.asList wraps
        // the array, e.g. {"TABLE", "VIEW"} becomes a two-element list.
        return objects(TABLE, catalog, schema, table).in("TableType", types == null ? null : Arrays.asList(types));
    }
}
