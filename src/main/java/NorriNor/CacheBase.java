/*
 * Base class for metadata caches: subclasses store and fetch catalogs, schemas, tables,
 * procedures, functions, columns, parameters and indexes, drop them by scope, and hand out read
 * and write lock objects per object and metadata name. The constructor only keeps the context;
 * initialize() must then run before other calls, copying the connection properties and the context
 * into the fields subclasses use. normalizeCatalog and normalizeSchema let callers treat an empty
 * name and null as the same.
 */
package NorriNor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A cache kept in the cache database.
 */
public abstract class CacheBase {
    /**
     * Fixed list of the table types TABLE and VIEW; being unmodifiable, any attempt to change it
     * throws UnsupportedOperationException.
     */
    protected static final List<String> tableTypes = Collections.unmodifiableList(Arrays.asList("TABLE", "VIEW"));
    /**
     * Set by the constructor, so the field initialisers of a subclass can read it.
     */
    protected final ConnectionContext context;
    protected final Logger logger = new Logger();
    /**
     * This and cacheContext stay null until initialize() runs.
     */
    protected Properties cacheConfig;
    protected ConnectionContext cacheContext;

    protected CacheBase(ConnectionContext context) {
        this.context = context;
    }

    public void initialize() throws Exception {
        // The cast requires the context to be a DriverContext; any other ConnectionContext fails
        // here with a ClassCastException.
        this.cacheConfig = ((DriverContext) this.context).getConnectionProperties();
        // The cache shares the driver's own context rather than building a separate one.
        this.cacheContext = this.context;
    }

    protected String normalizeCatalog(String catalog) {
        // Empty and null both become null, so normalizeCatalog("") and normalizeCatalog(null) give
        // the same result.
        return StringUtil.isNullOrEmpty(catalog) ? null : catalog;
    }

    protected String normalizeSchema(String schema) {
        return StringUtil.isNullOrEmpty(schema) ? null : schema;
    }

    public abstract void close() throws Exception;

    public abstract void invalidate(String catalog, String schema, String object, String metaType, String metaElement) throws Exception;

    public abstract void invalidateAll() throws Exception;

    public abstract CatalogInfo[] getCatalogs() throws Exception;

    public abstract SchemaInfo[] getSchemas(String catalog) throws Exception;

    public abstract TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    public abstract ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    public abstract ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception;

    public abstract ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    public abstract SpParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

    public abstract SpParameterInfo[] getFunctionParameters(String catalog, String schema, String function) throws Exception;

    public abstract IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

    public abstract void putCatalogs(CatalogInfo[] catalogs) throws Exception;

    public abstract void putSchemas(String catalog, SchemaInfo[] schemas) throws Exception;

    public abstract void putTables(String catalog, String schema, String table, String[] types, TableInfo[] tables) throws Exception;

    public abstract void putProcedures(String catalog, String schema, String fullName, ProcedureInfo[] procedures) throws Exception;

    public abstract void putFunctions(String catalog, String schema, String fullName, ProcedureInfo[] functions) throws Exception;

    public abstract void putColumns(String catalog, String schema, String fullName, ColumnInfo[] columns) throws Exception;

    public abstract void putProcedureParameters(String catalog, String schema, String fullName, SpParameterInfo[] parameters) throws Exception;

    public abstract void putFunctionParameters(String catalog, String schema, String fullName, SpParameterInfo[] parameters) throws Exception;

    public abstract void putIndexes(String catalog, String schema, String fullName, IndexInfo[] indexes) throws Exception;

    public abstract long getCacheTypeId();

    public abstract Object getObjectReadLock(String catalog, String schema, String fullName, String metaName) throws Exception;

    public abstract Object getObjectWriteLock(String catalog, String schema, String fullName, String metaName) throws Exception;
}
