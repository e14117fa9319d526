/*
 * Stand-in for a data source's provider. The real provider is the library caller's; this one holds
 * the tables, views (with their columns), procedures (with their parameters) and foreign keys that
 * its caller adds, and answers the list calls from them. Its foreign keys are rows of a
 * sys_foreignkeys table in its pool's database, where meta queries read them.
 */
package NorriNor;

import java.util.ArrayList;
import java.util.List;

public class MemoryProvider extends Provider {
    private final boolean metaQueries;
    private final List<TableInfo> tables = new ArrayList<TableInfo>();
    private final ColumnDictionary columns = new ColumnDictionary();
    private final ProcedureList procedures = new ProcedureList();
    private final ProcedureParameters parameters = new ProcedureParameters();

    public MemoryProvider(ConnectionContext context, boolean metaQueries) {
        super(context);
        this.metaQueries = metaQueries;
        // A data source has the table even before it holds a key.
        try {
            run("CREATE TABLE IF NOT EXISTS sys_foreignkeys (CatalogName VARCHAR(255), SchemaName VARCHAR(255), "
                    + "TableName VARCHAR(255), ColumnName VARCHAR(255), ReferencedCatalogName VARCHAR(255), "
                    + "ReferencedSchemaName VARCHAR(255), ReferencedTableName VARCHAR(255), ReferencedColumnName VARCHAR(255), "
                    + "ForeignKeyName VARCHAR(255), ForeignKeyType VARCHAR(40))", null);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Adds a table, or a view when its type is VIEW, with its columns.
     */
    public void addTable(TableInfo table, ColumnInfo... tableColumns) {
        tables.add(table);
        for (ColumnInfo column : tableColumns) {
            columns.add(column);
        }
    }

    public void addProcedure(ProcedureInfo procedure, SpParameterInfo... procedureParameters) {
        procedures.add(procedure);
        for (SpParameterInfo parameter : procedureParameters) {
            parameters.add(parameter);
        }
    }

    /**
     * Writes the key as a row of sys_foreignkeys: column refers to referenced.
     */
    public void addForeignKey(String name, ColumnInfo column, ColumnInfo referenced) throws Exception {
        final String[] values = {column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getName(),
                referenced.getCatalogName(), referenced.getSchemaName(), referenced.getTableName(), referenced.getName(),
                name, "FOREIGNKEY_TYPE_IMPORT"};
        final ParameterList list = new ParameterList();
        for (int i = 0; i < values.length; i++) {
            list.add(new Parameter("v" + i, 12, values[i]));
        }
        run("INSERT INTO sys_foreignkeys VALUES (@v0, @v1, @v2, @v3, @v4, @v5, @v6, @v7, @v8, @v9)", list);
    }

    @Override
    public ProviderCapabilities getCapabilities() {
        return new ProviderCapabilities(metaQueries);
    }

    @Override
    public ConnectionSpec getConnectionSpec() {
        return new ConnectionSpec(false);
    }

    @Override
    public TableInfo[] listTables(String catalog, String schema, String table, ListOptions options) {
        return list(catalog, schema, table, false);
    }

    @Override
    public TableInfo[] listViews(String catalog, String schema, String view, ListOptions options) {
        return list(catalog, schema, view, true);
    }

    @Override
    public ColumnDictionary getColumns(String catalog, String schema, String table, ColumnOptions options) {
        final ColumnDictionary result = new ColumnDictionary(columns);
        result.removeIf(c -> !matches(catalog, schema, table, c.getCatalogName(), c.getSchemaName(), c.getTableName()));
        return result;
    }

    @Override
    public ProcedureList listProcedures(String catalog, String schema, String procedure) {
        final ProcedureList result = new ProcedureList();
        result.addAll(procedures);
        result.removeIf(p -> !matches(catalog, schema, procedure, p.getCatalogName(), p.getSchemaName(), p.getName()));
        return result;
    }

    @Override
    public ProcedureParameters getProcedureParameters(String catalog, String schema, String procedure) {
        final ProcedureParameters result = new ProcedureParameters();
        result.addAll(parameters);
        result.removeIf(p -> !matches(catalog, schema, procedure, p.getCatalogName(), p.getSchemaName(), p.getProcedureName()));
        return result;
    }

    private TableInfo[] list(String catalog, String schema, String name, boolean views) {
        final List<TableInfo> result = new ArrayList<TableInfo>();
        for (TableInfo table : tables) {
            if ("VIEW".equals(table.getType()) == views
                    && matches(catalog, schema, name, table.getCatalogName(), table.getSchemaName(), table.getName())) {
                result.add(table);
            }
        }
        return result.toArray(new TableInfo[0]);
    }

    /**
     * A null filter matches any value.
     */
    private static boolean matches(String catalog, String schema, String name, String itsCatalog, String itsSchema, String itsName) {
        return (catalog == null || catalog.equals(itsCatalog)) && (schema == null || schema.equals(itsSchema))
                && (name == null || name.equals(itsName));
    }

    private void run(String sql, ParameterList list) throws Exception {
        final DbConnection con = getConnectionManager().getPool().acquire();
        try {
            final StatementHandle statement = con.prepare(new StatementRequest(SqlText.parse(sql), 1));
            con.execute(statement, list, 0);
            statement.close();
        } finally {
            con.close();
        }
    }
}
