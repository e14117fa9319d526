/*
 * Base class for data sources. A subclass answers the capability, connection and listing calls for
 * tables, views, columns, procedures and their parameters, while this class holds the context and
 * one connection manager built from it. Settings and named properties both read booleans from that
 * context, a ProviderSetting under its enum constant's name.
 */
package NorriNor;

/**
 * The data source a statement runs against; the library's caller supplies it.
 */
public abstract class Provider {
    private final ConnectionContext context;
    private final ConnectionManager connectionManager;

    public Provider(ConnectionContext context) {
        this.context = context;
        // Built once per provider, so every caller of getConnectionManager shares the same
        // manager.
        this.connectionManager = new ConnectionManager(context);
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public boolean getSetting(ProviderSetting setting, boolean defaultValue) {
        return context.getBooleanProperty(setting.name(), defaultValue);
    }

    public boolean getProperty(String name, boolean defaultValue) {
        return context.getBooleanProperty(name, defaultValue);
    }

    public abstract ProviderCapabilities getCapabilities();

    public abstract ConnectionSpec getConnectionSpec();

    public abstract TableInfo[] listTables(String catalog, String schema, String table, ListOptions options) throws Exception;

    public abstract TableInfo[] listViews(String catalog, String schema, String view, ListOptions options) throws Exception;

    public abstract ColumnDictionary getColumns(String catalog, String schema, String table, ColumnOptions options) throws Exception;

    public abstract ProcedureList listProcedures(String catalog, String schema, String procedure) throws Exception;

    public abstract ProcedureParameters getProcedureParameters(String catalog, String schema, String procedure) throws Exception;
}
