/*
 * Caches database metadata (catalogs, schemas, tables, procedures, functions, their parameters,
 * columns and indexes) in six tables of a separate cache database, using connections the context
 * creates. Each get method reads cached rows, or a status row whose value "F" (filled) or "E"
 * (empty) settles the answer, and returns null when neither does. Each put method uses the write
 * connection and one transaction: it deletes old rows, batch-inserts new ones, rewrites the
 * matching status row and commits. initialize() must run first, because it builds the cache key
 * that the shared handles and lock objects are looked up by, and it creates any missing tables.
 */
package NorriNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters, initialize() and close() synchronize on the object from getReadLock(). The put methods,
 * invalidate() and close() synchronize on the one from getWriteLock(). Each monitor is held for
 * the whole call, including every database step inside it. The read connection field is used only
 * under the read monitor. The write connection field is used under the write monitor, and also
 * under the read monitor when initialize() reaches ensureTables.
 */
final class MetadataCache extends CacheBase
{
    /**
     * Static, so every instance acquires and releases its handles through the same manager, always
     * keyed by this.cacheKey.
     */
    private static CacheManager cacheManager = new CacheManager();
    /**
     * The six table objects are built once in the constructor, and every select, delete, insert
     * and create query in this class is produced by one of them. statusTable holds the "F"/"E"
     * markers; the other five hold the cached rows.
     */
    private final StatusTable statusTable;
    private final ObjectsTable objectsTable;
    private final ColumnsTable columnsTable;
    private final SpParamsTable spParamsTable;
    private final FuncParamsTable funcParamsTable;
    private final IndexesTable indexesTable;
    /**
     * Guards only the lazy acquisition of the two handles in getHandles(). It is never held during
     * database access.
     */
    private final Object lock = new Object();
    /**
     * Field initializers run after super(context) returns, so these read the inherited context.
     * The catalog and schema qualify every cache table name built in the constructor.
     */
    private String cacheCatalog = context.getProperty("cachecatalog");
    private String cacheSchema = context.getProperty("cacheschema");
    /**
     * Used only when pooling is off. acquireReadConnection() opens it on the first call and
     * returns the same object afterwards. It stays open across calls until close().
     */
    private DbConnection readConnection;
    /**
     * Same lifetime as readConnection, but it comes from openConnection() with auto-commit
     * disabled. Every write path therefore ends in commit() or rollback() on it.
     */
    private DbConnection writeConnection;
    /**
     * Source of the per-object lock objects returned by getObjectReadLock() and
     * getObjectWriteLock(). getHandles() acquires it lazily, and close() releases it through the
     * static manager.
     */
    private CacheHandle cacheHandle;
    /**
     * Supplies the instance-wide read and write lock objects, asked for with all-null keys, that
     * the getters and writers synchronize on.
     */
    private CacheHandle lockHandle;
    /**
     * Key built from the connection properties in initialize(); it is null before that.
     */
    protected String cacheKey;
    /**
     * When true, each call opens its own connection and closes it on release, and the two
     * connection fields stay null. When false, the two shared connections are reused.
     */
    private boolean poolingEnabled = context.getBooleanProperty("CacheDbHasPoolingEnabled", false);
   
   
    /**
     * Builds the six qualified table names from the cache catalog and schema. A non-empty uid
     * prefixes every name: uid "u7" gives "u7_sys_metadata_status". A null or empty uid leaves
     * "sys_metadata_status". No connection is opened here; that waits for initialize().
     */
    public MetadataCache(final ConnectionContext context, String uid) {
        super(context);
        String prefix;
        if (TextUtils.isNullOrEmpty(uid)) {
            prefix = "";
        }
        else {
            prefix = uid + "_";
        }
        // Each name is passed through normalize() before its table object keeps it. The same
        // prefix and qualifier are used for all six tables.
        this.statusTable = new StatusTable(QualifiedName.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_status").normalize());
        this.columnsTable = new ColumnsTable(QualifiedName.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_columns").normalize());
        this.objectsTable = new ObjectsTable(QualifiedName.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_objects").normalize());
        this.indexesTable = new IndexesTable(QualifiedName.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_indexes").normalize());
        this.spParamsTable = new SpParamsTable(QualifiedName.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_spparams").normalize());
        this.funcParamsTable = new FuncParamsTable(QualifiedName.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_funcparams").normalize());
        // Both connections start null and are created lazily by the acquire methods.
        this.readConnection = null;
        this.writeConnection = null;
    }
    
    /**
     * Returns the connection the getters read through. Callers must pair it with
     * releaseReadConnection() in a finally block, since only the pooled path closes anything.
     */
    private DbConnection acquireReadConnection() throws Exception {
        // Pooled path: a fresh connection for each call, with timeout 0. releaseReadConnection()
        // closes it again.
        if (this.poolingEnabled) {
            final DbConnection conn = context.createConnection(true);
            conn.open();
            conn.setTimeout(0);
            return conn;
        }
        // Non-pooled path: the shared connection is opened only when the field is still null.
        // Later calls get the same object.
        if (this.readConnection == null) {
            (this.readConnection = context.createConnection(true)).open();
        }
        return this.readConnection;
    }
    
    /**
     * Only pooled connections are closed here. The shared non-pooled read connection stays open
     * for the next call and is closed by close().
     */
    private void releaseReadConnection(final DbConnection conn) throws Exception {
        if (this.poolingEnabled) {
            conn.close();
        }
    }
    
    /**
     * Mirrors acquireReadConnection(), but both paths go through openConnection(). A write
     * connection therefore always has auto-commit off.
     */
    private DbConnection acquireWriteConnection() throws Exception {
        if (this.poolingEnabled) {
            return this.openConnection();
        }
        if (this.writeConnection == null) {
            this.writeConnection = this.openConnection();
        }
        return this.writeConnection;
    }
    
    // Opens a connection with auto-commit disabled; the cache database must support transactions.
    private DbConnection openConnection() throws Exception {
        DbConnection conn = null;
        // release stays true until auto-commit is switched off. The finally block then closes the
        // connection on any failure in between, including a cache database without transaction
        // support. A caller never receives a connection that failed its setup.
        boolean release = true;
        try {
            try {
                conn = context.createConnection(true);
                conn.open();
            }
            catch (Exception ex) {
                // Open errors are wrapped as METADATA errors. If the connection object was
                // created, the finally block still closes it.
                throw ErrorFactory.create(ErrorArea.METADATA, ex, "Error while connect to the write realDb.");
            }
            // Every writer depends on commit and rollback, so a cache database without
            // transactions stops setup with an error. The message is also logged when a logger is
            // present.
            if (!conn.getCapabilities().supportsTransactions) {
                final String msg = "The realDB doesn't support transaction! The metadata cache failed!";
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, msg);
                }
                throw ErrorFactory.create(ErrorArea.METADATA, msg);
            }
            try {
                conn.setAutoCommit(false);
                release = false;
            }
            catch (Exception ex2) {
                throw ErrorFactory.create(ErrorArea.METADATA, ex2, "Unable to disable the auto-commit feature.");
            }
        }
        finally {
            if (release && conn != null) {
                conn.close();
            }
        }
        return conn;
    }
    
    /**
     * As with reads, only pooled connections are closed. The shared write connection survives
     * across calls.
     */
    private void releaseWriteConnection(final DbConnection conn) throws Exception {
        if (this.poolingEnabled) {
            conn.close();
        }
    }
    
    /**
     * Order matters here. super.initialize() runs first, then the cache key is built, and only
     * then is getReadLock() called, because getHandles() asks the manager for both handles by
     * cacheKey. The existence checks run on the read connection. ensureTables opens the write
     * connection itself if it has tables to create.
     */
    @Override
    public void initialize() throws Exception {
        super.initialize();
        final CacheKeyBuilder keyBuilder = new CacheKeyBuilder();
        // The cast requires the context to be a DriverContext. The key is derived from the
        // connection properties alone.
        keyBuilder.append(((DriverContext)this.context).getConnectionProperties());
        this.cacheKey = keyBuilder.build();
        // The read connection is released in the finally even when table creation throws.
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                // All six tables are checked in this order, and the ones found missing are created
                // in the same order.
                this.ensureTables(con, new CacheTable[] { this.statusTable, this.objectsTable, this.columnsTable, this.spParamsTable, this.funcParamsTable, this.indexesTable });
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Closes the shared connections while holding the same monitors the getters and writers hold,
     * so a call still using a connection finishes first. getReadLock() can itself acquire the
     * handles on first use; the code below then releases them again.
     */
    @Override
    public void close() throws Exception {
        // With pooling, no connection is kept, so only the handles below are released.
        if (!this.poolingEnabled) {
            if (this.readConnection != null) {
                synchronized (this.getReadLock()) {
                    this.readConnection.close();
                }
            }
            if (this.writeConnection != null) {
                synchronized (this.getWriteLock()) {
                    this.writeConnection.close();
                }
            }
        }
        // Each handle is released once through the static manager and its field set to null. A
        // second close() therefore skips the release.
        if (this.lockHandle != null) {
            MetadataCache.cacheManager.releaseLock(this.cacheKey);
            this.lockHandle = null;
        }
        if (this.cacheHandle != null) {
            MetadataCache.cacheManager.releaseCache(this.cacheKey);
            this.cacheHandle = null;
        }
    }
    
    /**
     * Removes cached data, chosen by metaType, in one transaction on the write connection. "ROOT"
     * empties all six tables. "SCHEMA" deletes status rows only. "TABLE" drops one table's columns
     * and/or indexes together with their status rows. Any other metaType, or a "TABLE" element
     * other than "*", "INDEXES" or "COLUMNS", changes nothing and only commits. A null metaType
     * throws inside the try, so that call is rolled back and rethrown.
     */
    @Override
    public void invalidate(final String catl, final String sch, final String obj, final String metaType, final String metaElement) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                if (metaType.equals("ROOT")) {
                    // The status table is cleared first, then each data table. Each query is
                    // closed in its own finally, and all six clears are committed together at the
                    // end.
                    final CacheQuery query = this.statusTable.createClearQuery();
                    try {
                        query.execute(con);
                    }
                    finally {
                        query.close();
                    }
                    final CacheQuery query2 = this.objectsTable.createClearQuery();
                    try {
                        query2.execute(con);
                    }
                    finally {
                        query2.close();
                    }
                    final CacheQuery query3 = this.columnsTable.createClearQuery();
                    try {
                        query3.execute(con);
                    }
                    finally {
                        query3.close();
                    }
                    final CacheQuery query4 = this.indexesTable.createClearQuery();
                    try {
                        query4.execute(con);
                    }
                    finally {
                        query4.close();
                    }
                    final CacheQuery query5 = this.spParamsTable.createClearQuery();
                    try {
                        query5.execute(con);
                    }
                    finally {
                        query5.close();
                    }
                    final CacheQuery query6 = this.funcParamsTable.createClearQuery();
                    try {
                        query6.execute(con);
                    }
                    finally {
                        query6.close();
                    }
                }
                else if (metaType.equals("SCHEMA")) {
                    // A null element is rejected here and in the TABLE branch. Because the
                    // connection is already acquired, the error goes through the rollback path.
                    if (metaElement == null) {
                        throw ErrorFactory.create(ErrorArea.METADATA, "Not Support.");
                    }
                    CacheQuery query2;
                    // "*" deletes the status rows for the TABLE and VIEW types under this catalog
                    // and schema; any other element deletes only that one type. Object rows stay
                    // in place. getTables, however, finds no status afterwards and only reads them
                    // when a table name is given.
                    if (metaElement.equals("*")) {
                        query2 = this.statusTable.createDeleteQuery(catl, sch, null, "SCHEMA", new String[] { "TABLE", "VIEW" });
                    }
                    else {
                        query2 = this.statusTable.createDeleteQuery(catl, sch, null, "SCHEMA", new String[] { metaElement });
                    }
                    try {
                        query2.execute(con);
                    }
                    finally {
                        query2.close();
                    }
                }
                else if (metaType.equals("TABLE")) {
                    if (metaElement == null) {
                        throw ErrorFactory.create(ErrorArea.METADATA, "Not Support.");
                    }
                    // Passing null as the new list makes insertColumns() and insertIndexes()
                    // delete the table's rows and status row and record no new status. Later
                    // getColumns() and getIndexes() calls for it return null. Under the global
                    // policy this removes the single shared status row.
                    if (metaElement.equals("*")) {
                        this.insertColumns(con, catl, sch, obj, null);
                        this.insertIndexes(con, catl, sch, obj, null);
                    }
                    else if (metaElement.equals("INDEXES")) {
                        this.insertIndexes(con, catl, sch, obj, null);
                    }
                    else if (metaElement.equals("COLUMNS")) {
                        this.insertColumns(con, catl, sch, obj, null);
                    }
                }
                // A single commit covers every step of the branch that ran.
                con.commit();
            }
            catch (Exception ex) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert IndexInfo into the cache database. " + TextUtils.getStackTrace(ex));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex2) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex));
                    }
                }
                throw ex;
            }
            finally {
                // Runs after commit or rollback, so a pooled connection is closed only once its
                // transaction has ended.
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Delegates to the ROOT branch of invalidate(), which ignores the other arguments.
     */
    @Override
    public void invalidateAll() throws Exception {
        this.invalidate(null, null, null, "ROOT", "*");
    }
    
    /**
     * Cached rows win: any catalog rows are returned without looking at the status. With no rows,
     * a status of "E" yields an empty array. Anything else yields null, including no status row
     * and "F", so "known to have none" stays distinct from "the cache cannot answer".
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                CatalogInfo[] _catalogs = null;
                CacheQuery query = this.objectsTable.createCatalogsSelectQuery();
                try {
                    // The query is closed in its own finally before the status lookup reuses the
                    // same connection.
                    final CacheResultSet rs = query.execute(con);
                    _catalogs = this.objectsTable.readCatalogs(rs);
                }
                finally {
                    query.close();
                }
                if (_catalogs != null && _catalogs.length > 0) {
                    return _catalogs;
                }
                String status;
                // Both branches end up selecting the ROOT/CATALOG status with null catalog, schema
                // and object. That is the exact key putCatalogs() writes.
                if (CachePolicy.isGlobal(this.context, "Catalogs")) {
                    status = this.queryCatalogStatus(con, "Catalogs", null, null);
                }
                else {
                    status = this.queryStatusValue(con, null, null, null, "ROOT", "CATALOG");
                }
                if (!TextUtils.safeEquals("E", status)) {
                    return null;
                }
                return new CatalogInfo[0];
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * The status is read first and decides everything. No status gives null. "E" gives an empty
     * array without touching the objects table. "F" reads the rows for the catalog. Any other
     * value gives null. Storing an empty array through putSchemas() writes "E", so a lookup under
     * the same key returns a zero-length array.
     */
    @Override
    public SchemaInfo[] getSchemas(final String catalog) throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                String status;
                // Under the global policy, one CATALOG/SCHEMA status row serves every catalog,
                // read with null keys.
                if (CachePolicy.isGlobal(this.context, "Schemas")) {
                    status = this.queryCatalogStatus(con, "Schemas", null, null);
                }
                else {
                    status = this.queryStatusValue(con, catalog, null, null, "CATALOG", "SCHEMA");
                }
                if (status == null) {
                    return null;
                }
                if (TextUtils.safeEquals("E", status)) {
                    return new SchemaInfo[0];
                }
                SchemaInfo[] _schemas = null;
                if (TextUtils.safeEquals("F", status)) {
                    final CacheQuery query = this.objectsTable.createSchemasSelectQuery(catalog);
                    try {
                        final CacheResultSet rs = query.execute(con);
                        _schemas = this.objectsTable.readSchemas(rs);
                    }
                    finally {
                        query.close();
                    }
                }
                // With "F" the result is whatever readSchemas() returns for the catalog, which can
                // itself be empty or null.
                return _schemas;
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Combines the statuses of every requested table type through mergeStatus(), then decides from
     * the merged value. A named table can still be read from rows when no status exists.
     */
    @Override
    public TableInfo[] getTables(final String catalog, final String schema, final String table, final String[] types) throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                String status2 = null;
                // Catalog and schema are normalized for both the status lookup and the row query,
                // matching the normalized status keys putTables() writes.
                final String _catalog = this.normalizeCatalog(catalog);
                final String _schema = this.normalizeSchema(schema);
                String[] _types = types;
                // A null types array means every entry of tableTypes. putTables() uses the same
                // default, so the per-type status keys written and read line up.
                if (_types == null) {
                    _types = tableTypes.toArray(new String[tableTypes.size()]);
                }
                for (int i = 0; i < _types.length; ++i) {
                    // Each type has its own SCHEMA status row with a null object name, the
                    // whole-schema entry putTables() writes when no table name is given. Types
                    // {TABLE, VIEW} with statuses "E" then "F" merge to "F"; "E" followed by no
                    // row merges to null and stops the loop.
                    final String status3 = this.queryStatusValue(con, _catalog, _schema, null, "SCHEMA", _types[i]);
                    status2 = mergeStatus(status2, status3);
                    // Once unknown, the merge stays unknown whatever the later types hold.
                    if (status2 == null) {
                        break;
                    }
                }
                // No usable merged status. Only a query for a named table still looks at object
                // rows and returns any it finds; every other case returns null.
                if (status2 == null) {
                    if (table != null) {
                        final CacheQuery query = this.objectsTable.createTablesSelectQuery(_catalog, _schema, table, _types);
                        try {
                            final CacheResultSet rs = query.execute(con);
                            final TableInfo[] _tables = this.objectsTable.readTables(rs);
                            if (_tables != null && _tables.length > 0) {
                                return _tables;
                            }
                        }
                        finally {
                            query.close();
                        }
                    }
                    return null;
                }
                // A merged "F" means at least one type was filled. Rows for all requested types
                // are read and returned, even if that array turns out empty.
                if (TextUtils.safeEquals("F", status2)) {
                    final CacheQuery query = this.objectsTable.createTablesSelectQuery(_catalog, _schema, table, _types);
                    try {
                        final CacheResultSet rs = query.execute(con);
                        return this.objectsTable.readTables(rs);
                    }
                    finally {
                        query.close();
                    }
                }
                // Only an all-"E" merge reaches the empty array; any other merged value gives
                // null.
                if (!TextUtils.safeEquals("E", status2)) {
                    return null;
                }
                return new TableInfo[0];
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Uses the rows-first pattern of getCatalogs(), with normalized catalog and schema. Rows
     * matching the procedure name are returned if present. Otherwise the schema's PROCEDURE status
     * decides between an empty array ("E") and null.
     */
    @Override
    public ProcedureInfo[] getProcedures(final String catalog, final String schema, final String procedure) throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                final String _catalog = this.normalizeCatalog(catalog);
                final String _schema = this.normalizeSchema(schema);
                // The procedure name narrows only the row query. The status below is kept per
                // schema, or globally, never per procedure.
                final CacheQuery query = this.objectsTable.createProceduresSelectQuery(_catalog, _schema, procedure);
                try {
                    final CacheResultSet rs = query.execute(con);
                    final ProcedureInfo[] _procs = this.objectsTable.readProcedures(rs);
                    if (_procs != null && _procs.length > 0) {
                        return _procs;
                    }
                }
                finally {
                    query.close();
                }
                String status;
                // The global policy swaps the per-schema key for one shared SCHEMA/PROCEDURE row
                // with null names. insertion by putProcedures() uses the same rule.
                if (CachePolicy.isGlobal(this.context, "Procedures")) {
                    status = this.queryCatalogStatus(con, "Procedures", null, null);
                }
                else {
                    status = this.queryStatusValue(con, _catalog, _schema, null, "SCHEMA", "PROCEDURE");
                }
                if (!TextUtils.safeEquals("E", status)) {
                    return null;
                }
                return new ProcedureInfo[0];
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Same rows-first flow as getProcedures(), but over function rows and the SCHEMA/FUNCTION
     * status that insertFunctions() writes.
     */
    @Override
    public ProcedureInfo[] getFunctions(final String catalog, final String schema, final String function) throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                final String _catalog = this.normalizeCatalog(catalog);
                final String _schema = this.normalizeSchema(schema);
                final CacheQuery query = this.objectsTable.createFunctionsSelectQuery(_catalog, _schema, function);
                try {
                    final CacheResultSet rs = query.execute(con);
                    final ProcedureInfo[] _funcs = this.objectsTable.readFunctions(rs);
                    if (_funcs != null && _funcs.length > 0) {
                        return _funcs;
                    }
                }
                finally {
                    query.close();
                }
                String status;
                if (CachePolicy.isGlobal(this.context, "Functions")) {
                    status = this.queryCatalogStatus(con, "Functions", null, null);
                }
                else {
                    status = this.queryStatusValue(con, _catalog, _schema, null, "SCHEMA", "FUNCTION");
                }
                if (!TextUtils.safeEquals("E", status)) {
                    return null;
                }
                return new ProcedureInfo[0];
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Rows come first. With none, the TABLE/COLUMNS status for this table, or the shared one under
     * the global policy, decides: "F" returns the null or empty array just read, "E" a new empty
     * array, anything else null. Only the global branch of insertColumns() ever writes "F" for
     * columns.
     */
    @Override
    public ColumnInfo[] getColumns(final String catalog, final String schema, final String table) throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                final String _catalog = this.normalizeCatalog(catalog);
                final String _schema = this.normalizeSchema(schema);
                // The table argument is used as given, unnormalized, here and in the status key
                // below. Catalog and schema are normalized.
                final CacheQuery query = this.columnsTable.createSelectQuery(_catalog, _schema, table);
                ColumnInfo[] _colinfos = null;
                try {
                    final CacheResultSet rs = query.execute(con);
                    _colinfos = this.columnsTable.readColumns(rs);
                }
                finally {
                    query.close();
                }
                if (_colinfos != null && _colinfos.length > 0) {
                    return _colinfos;
                }
                String status;
                if (CachePolicy.isGlobal(this.context, "Columns")) {
                    status = this.queryCatalogStatus(con, "Columns", null, null);
                }
                else {
                    status = this.queryStatusValue(con, _catalog, _schema, table, "TABLE", "COLUMNS");
                }
                if (TextUtils.safeEquals("F", status)) {
                    return _colinfos;
                }
                if (!TextUtils.safeEquals("E", status)) {
                    return null;
                }
                return new ColumnInfo[0];
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Rows come first, then the PROCEDURE/PROCEDUREPARAMETERS status for this procedure, or the
     * shared one under the global policy. putProcedureParameters() records only "E". A procedure
     * with no rows and no "E" row therefore returns null.
     */
    @Override
    public SpParameterInfo[] getProcedureParameters(final String catalog, final String schema, final String procedure) throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                final String _catalog = this.normalizeCatalog(catalog);
                final String _schema = this.normalizeSchema(schema);
                final CacheQuery query = this.spParamsTable.createSelectQuery(_catalog, _schema, procedure);
                SpParameterInfo[] _spparams = null;
                try {
                    final CacheResultSet rs = query.execute(con);
                    _spparams = this.spParamsTable.readParameters(rs);
                }
                finally {
                    query.close();
                }
                if (_spparams != null && _spparams.length > 0) {
                    return _spparams;
                }
                String status;
                if (CachePolicy.isGlobal(this.context, "SPParameters")) {
                    status = this.queryCatalogStatus(con, "SPParameters", null, null);
                }
                else {
                    // Keyed by the procedure name itself, the same key putProcedureParameters()
                    // deletes and rewrites when the policy is not global.
                    status = this.queryStatusValue(con, _catalog, _schema, procedure, "PROCEDURE", "PROCEDUREPARAMETERS");
                }
                if (!TextUtils.safeEquals("E", status)) {
                    return null;
                }
                return new SpParameterInfo[0];
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Same flow as getProcedureParameters(), over the function parameter table and the
     * FUNCTION/FUNCTIONPARAMETERS status that insertFunctionParams() maintains.
     */
    @Override
    public SpParameterInfo[] getFunctionParameters(final String catalog, final String schema, final String function) throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                final String _catalog = this.normalizeCatalog(catalog);
                final String _schema = this.normalizeSchema(schema);
                final CacheQuery query = this.funcParamsTable.createSelectQuery(_catalog, _schema, function);
                SpParameterInfo[] _spparams = null;
                try {
                    final CacheResultSet rs = query.execute(con);
                    _spparams = this.funcParamsTable.readParameters(rs);
                }
                finally {
                    query.close();
                }
                if (_spparams != null && _spparams.length > 0) {
                    return _spparams;
                }
                String status;
                if (CachePolicy.isGlobal(this.context, "FunctionParameters")) {
                    status = this.queryCatalogStatus(con, "FunctionParameters", null, null);
                }
                else {
                    status = this.queryStatusValue(con, _catalog, _schema, function, "FUNCTION", "FUNCTIONPARAMETERS");
                }
                if (!TextUtils.safeEquals("E", status)) {
                    return null;
                }
                return new SpParameterInfo[0];
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Rows come first, then the TABLE/INDEX status. insertIndexes() records only "E", so a table
     * stored with no indexes comes back as a zero-length array and a table never stored comes back
     * as null.
     */
    @Override
    public IndexInfo[] getIndexes(final String catalog, final String schema, final String table) throws Exception {
        synchronized (this.getReadLock()) {
            final DbConnection con = this.acquireReadConnection();
            try {
                final String _catalog = this.normalizeCatalog(catalog);
                final String _schema = this.normalizeSchema(schema);
                final CacheQuery query = this.indexesTable.createSelectQuery(_catalog, _schema, table);
                IndexInfo[] _indexInfo = null;
                try {
                    final CacheResultSet rs = query.execute(con);
                    _indexInfo = this.indexesTable.readIndexes(rs);
                }
                finally {
                    query.close();
                }
                if (_indexInfo != null && _indexInfo.length > 0) {
                    return _indexInfo;
                }
                String status;
                if (CachePolicy.isGlobal(this.context, "Indexes")) {
                    status = this.queryCatalogStatus(con, "Indexes", null, null);
                }
                else {
                    status = this.queryStatusValue(con, _catalog, _schema, table, "TABLE", "INDEX");
                }
                if (!TextUtils.safeEquals("E", status)) {
                    return null;
                }
                return new IndexInfo[0];
            }
            finally {
                this.releaseReadConnection(con);
            }
        }
    }
    
    /**
     * Replaces every catalog row and rewrites the ROOT/CATALOG status in one transaction on the
     * write connection. The status is "F" when the array has entries and "E" when it is null or
     * empty, so getCatalogs() later returns an empty array in both of those cases.
     */
    @Override
    public void putCatalogs(final CatalogInfo[] allCats) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.objectsTable.getTableName());
                // Table locking is best effort. A connection that is not a LockingConnection, or a
                // failing lock call, is ignored, and the write goes on under the Java write
                // monitor alone. Every writer below uses the same pattern.
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                // All catalog rows are deleted first, so the new array fully replaces the old set,
                // even when it is empty.
                final CacheQuery query = this.objectsTable.createCatalogsDeleteQuery();
                try {
                    query.execute(con);
                }
                finally {
                    query.close();
                }
                // A null or empty array inserts nothing, and the status below becomes "E".
                if (allCats != null && allCats.length > 0) {
                    final SqlStatement insertPs = this.objectsTable.getCatalogInsertStatement();
                    // Rows are written only through the BatchExecutor path. The same Parameter
                    // objects are reused for every row; only their values change before each
                    // addBatch().
                    if (con instanceof BatchExecutor) {
                        final Parameter RowSeq = new Parameter("p0", 4, null);
                        final Parameter CatalogName = new Parameter("p1", 12, null);
                        final Parameter MetaData = new Parameter("p2", 12, null);
                        // UpdateTime is fixed once, so every row of this batch carries the same
                        // timestamp.
                        final Parameter UpdateTime = new Parameter("p3", 93, TimeUtils.now());
                        final ParameterList params = new ParameterList(4);
                        params.add(RowSeq);
                        params.add(CatalogName);
                        params.add(MetaData);
                        params.add(UpdateTime);
                        final BatchExecutor statement = (BatchExecutor)con;
                        final MetadataSerializer serializer = new MetadataSerializer();
                        for (int i = 0; i < allCats.length; ++i) {
                            // RowSeq numbers the rows from 1 in array order.
                            RowSeq.setValue(Integer.valueOf(i + 1));
                            CatalogName.setValue((Object)allCats[i].getName());
                            // The whole object is stored in serialized form next to the plain name
                            // column. That serialized form is what readCatalogs() gets back
                            // through the row query.
                            MetaData.setValue((Object)serializer.serialize(allCats[i]));
                            statement.addBatch(null, insertPs, params);
                        }
                        try {
                            statement.executeBatch();
                        }
                        finally {
                            // clearBatch() runs even when executeBatch() throws, so no queued rows
                            // remain on a write connection that the next call may reuse.
                            statement.clearBatch();
                        }
                    }
                }
                // The status row is deleted before the insert, so the new value replaces, rather
                // than sits beside, any earlier ROOT/CATALOG status.
                final List status = new ArrayList();
                status.add("CATALOG");
                CacheQuery query2 = this.statusTable.createDeleteQuery(null, null, null, "ROOT", status);
                try {
                    query2.execute(con);
                }
                finally {
                    query2.close();
                }
                final String st = (allCats != null && allCats.length > 0) ? "F" : "E";
                query2 = this.statusTable.createInsertQuery(null, null, null, "ROOT", "CATALOG", st);
                try {
                    query2.execute(con);
                }
                finally {
                    query2.close();
                }
                // Unlocking, like locking, ignores failures. It runs before the commit.
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert CatalogInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Replaces the schema rows of one catalog and rewrites its CATALOG/SCHEMA status: "F" for a
     * non-empty array, "E" for null or empty. The row delete uses the catalog as given. The status
     * key uses the normalized catalog, or null under the global policy, which is the key
     * queryCatalogStatus("Schemas") reads.
     */
    @Override
    public void putSchemas(final String catalog, final SchemaInfo[] allSchemas) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.objectsTable.getTableName());
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                // Only the rows selected by the catalog argument are deleted before the new ones
                // go in.
                final CacheQuery query = this.objectsTable.createSchemasDeleteQuery(catalog);
                try {
                    query.execute(con);
                }
                finally {
                    query.close();
                }
                if (allSchemas != null && allSchemas.length > 0) {
                    final SqlStatement insertPs = this.objectsTable.getSchemaInsertStatement();
                    if (con instanceof BatchExecutor) {
                        // Five parameters, p0 to p4, are added in name order. Only UpdateTime
                        // keeps a fixed value for the whole batch.
                        final Parameter RowSeq = new Parameter("p0", 4, null);
                        final Parameter CatalogName = new Parameter("p1", 12, null);
                        final Parameter SchemaName = new Parameter("p2", 12, null);
                        final Parameter MetaData = new Parameter("p3", 12, null);
                        final Parameter UpdateTime = new Parameter("p4", 93, TimeUtils.now());
                        final ParameterList params = new ParameterList(5);
                        params.add(RowSeq);
                        params.add(CatalogName);
                        params.add(SchemaName);
                        params.add(MetaData);
                        params.add(UpdateTime);
                        final BatchExecutor statement = (BatchExecutor)con;
                        final MetadataSerializer serializer = new MetadataSerializer();
                        for (int i = 0; i < allSchemas.length; ++i) {
                            RowSeq.setValue(Integer.valueOf(i + 1));
                            CatalogName.setValue((Object)allSchemas[i].getCatalogName());
                            SchemaName.setValue((Object)allSchemas[i].getName());
                            MetaData.setValue((Object)serializer.serialize(allSchemas[i]));
                            statement.addBatch(null, insertPs, params);
                        }
                        try {
                            statement.executeBatch();
                        }
                        finally {
                            statement.clearBatch();
                        }
                    }
                }
                String _catalog;
                if (CachePolicy.isGlobal(this.context, "Schemas")) {
                    _catalog = null;
                }
                else {
                    _catalog = this.normalizeCatalog(catalog);
                }
                final List status = new ArrayList();
                status.add("SCHEMA");
                CacheQuery query2 = this.statusTable.createDeleteQuery(_catalog, null, null, "CATALOG", status);
                try {
                    query2.execute(con);
                }
                finally {
                    query2.close();
                }
                final String st = (allSchemas != null && allSchemas.length > 0) ? "F" : "E";
                query2 = this.statusTable.createInsertQuery(_catalog, null, null, "CATALOG", "SCHEMA", st);
                try {
                    query2.execute(con);
                }
                finally {
                    query2.close();
                }
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert CatalogInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Replaces the table rows matching catalog, schema, name and types. Then, only when no table
     * name was given, it rewrites one SCHEMA status row per type. A null array leaves those types
     * with no status at all; an empty one records "E" for each. With types null, tableTypes
     * {TABLE, VIEW} and two tables stored, "F" is written under both TABLE and VIEW.
     */
    @Override
    public void putTables(final String catalog, final String schema, final String table, final String[] types, final TableInfo[] allTables) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.objectsTable.getTableName());
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                // The delete is built from the raw arguments, including the types array, so only
                // rows matching these types are removed.
                final CacheQuery query = this.objectsTable.createTablesDeleteQuery(catalog, schema, table, types);
                try {
                    query.execute(con);
                }
                finally {
                    query.close();
                }
                if (allTables != null && allTables.length > 0) {
                    final SqlStatement insertPs = this.objectsTable.getTableInsertStatement();
                    if (con instanceof BatchExecutor) {
                        final Parameter RowSeq = new Parameter("p0", 4, null);
                        final Parameter CatalogName = new Parameter("p1", 12, null);
                        final Parameter SchemaName = new Parameter("p2", 12, null);
                        final Parameter TableName = new Parameter("p3", 12, null);
                        final Parameter TableType = new Parameter("p4", 12, null);
                        final Parameter FullName = new Parameter("p5", 12, null);
                        final Parameter Remarks = new Parameter("p6", 12, null);
                        // Hidden is stored in its own column, and the serialized object is stored
                        // alongside it.
                        final Parameter Hidden = new Parameter("p7", 16, null);
                        final Parameter MetaData = new Parameter("p8", 12, null);
                        final Parameter UpdateTime = new Parameter("p9", 93, TimeUtils.now());
                        final ParameterList params = new ParameterList(10);
                        params.add(RowSeq);
                        params.add(CatalogName);
                        params.add(SchemaName);
                        params.add(TableName);
                        params.add(TableType);
                        params.add(FullName);
                        params.add(Remarks);
                        params.add(Hidden);
                        params.add(MetaData);
                        params.add(UpdateTime);
                        final BatchExecutor statement = (BatchExecutor)con;
                        final MetadataSerializer serializer = new MetadataSerializer();
                        for (int i = 0; i < allTables.length; ++i) {
                            RowSeq.setValue(Integer.valueOf(i + 1));
                            CatalogName.setValue((Object)allTables[i].getCatalogName());
                            SchemaName.setValue((Object)allTables[i].getSchemaName());
                            TableName.setValue((Object)allTables[i].getName());
                            TableType.setValue((Object)allTables[i].getType());
                            FullName.setValue((Object)allTables[i].getFullName());
                            Remarks.setValue((Object)allTables[i].getRemarks());
                            Hidden.setValue(Boolean.valueOf(allTables[i].isHidden()));
                            MetaData.setValue((Object)serializer.serialize(allTables[i]));
                            statement.addBatch(null, insertPs, params);
                        }
                        try {
                            if (allTables.length > 0) {
                                statement.executeBatch();
                            }
                        }
                        finally {
                            statement.clearBatch();
                        }
                    }
                }
                // A store for a single table name says nothing about the whole schema, so status
                // rows are touched only when table is null.
                if (table == null) {
                    final String _catalog = this.normalizeCatalog(catalog);
                    final String _schema = this.normalizeSchema(schema);
                    String[] _types = types;
                    if (_types == null) {
                        _types = tableTypes.toArray(new String[tableTypes.size()]);
                    }
                    final List status = new ArrayList();
                    // Status rows for all requested types are removed in one delete before the
                    // per-type inserts.
                    for (int j = 0; j < _types.length; ++j) {
                        status.add(_types[j]);
                    }
                    CacheQuery query2 = this.statusTable.createDeleteQuery(_catalog, _schema, null, "SCHEMA", status);
                    try {
                        query2.execute(con);
                    }
                    finally {
                        query2.close();
                    }
                    if (allTables != null) {
                        // Every type gets the same value: "F" as soon as any table was stored,
                        // whatever type those tables actually have.
                        final String st = (allTables.length > 0) ? "F" : "E";
                        for (int k = 0; k < _types.length; ++k) {
                            query2 = this.statusTable.createInsertQuery(_catalog, _schema, null, "SCHEMA", _types[k], st);
                            try {
                                query2.execute(con);
                            }
                            finally {
                                query2.close();
                            }
                        }
                    }
                }
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert TableInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Replaces the procedure rows for catalog, schema and name. Only a null fullName rewrites the
     * SCHEMA/PROCEDURE status, with "F" or "E" as in putCatalogs(). The status is keyed by the
     * normalized names, or by nulls under the global policy.
     */
    @Override
    public void putProcedures(final String catalog, final String schema, final String fullName, final ProcedureInfo[] allProcedures) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.objectsTable.getTableName());
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                final CacheQuery query = this.objectsTable.createProceduresDeleteQuery(catalog, schema, fullName);
                try {
                    query.execute(con);
                }
                finally {
                    query.close();
                }
                // A null or empty array skips the insert, so the delete above leaves no rows for
                // this key.
                if (allProcedures != null && allProcedures.length > 0) {
                    final SqlStatement insertPs = this.objectsTable.getProcedureInsertStatement();
                    if (con instanceof BatchExecutor) {
                        final Parameter RowSeq = new Parameter("p0", 4, null);
                        final Parameter CatalogName = new Parameter("p1", 12, null);
                        final Parameter SchemaName = new Parameter("p2", 12, null);
                        final Parameter ProcedureName = new Parameter("p3", 12, null);
                        final Parameter FullName = new Parameter("p4", 12, null);
                        final Parameter Remarks = new Parameter("p5", 12, null);
                        final Parameter MetaData = new Parameter("p6", 12, null);
                        final Parameter UpdateTime = new Parameter("p7", 93, TimeUtils.now());
                        final ParameterList params = new ParameterList(10);
                        params.add(RowSeq);
                        params.add(CatalogName);
                        params.add(SchemaName);
                        params.add(ProcedureName);
                        params.add(FullName);
                        params.add(Remarks);
                        params.add(MetaData);
                        params.add(UpdateTime);
                        final BatchExecutor statement = (BatchExecutor)con;
                        final MetadataSerializer serializer = new MetadataSerializer();
                        for (int i = 0; i < allProcedures.length; ++i) {
                            RowSeq.setValue(Integer.valueOf(i + 1));
                            CatalogName.setValue((Object)allProcedures[i].getCatalogName());
                            SchemaName.setValue((Object)allProcedures[i].getSchemaName());
                            ProcedureName.setValue((Object)allProcedures[i].getName());
                            FullName.setValue((Object)allProcedures[i].getFullName());
                            Remarks.setValue((Object)allProcedures[i].getRemarks());
                            MetaData.setValue((Object)serializer.serialize(allProcedures[i]));
                            statement.addBatch(null, insertPs, params);
                        }
                        try {
                            statement.executeBatch();
                        }
                        finally {
                            statement.clearBatch();
                        }
                    }
                }
                // As in putTables(), a single named procedure does not stand for its schema, so
                // only a null fullName touches the status.
                if (fullName == null) {
                    String _catalog;
                    String _schema;
                    if (CachePolicy.isGlobal(this.context, "Procedures")) {
                        _catalog = null;
                        _schema = null;
                    }
                    else {
                        _catalog = this.normalizeCatalog(catalog);
                        _schema = this.normalizeSchema(schema);
                    }
                    final List status = new ArrayList();
                    status.add("PROCEDURE");
                    CacheQuery query2 = this.statusTable.createDeleteQuery(_catalog, _schema, null, "SCHEMA", status);
                    try {
                        query2.execute(con);
                    }
                    finally {
                        query2.close();
                    }
                    final String st = (allProcedures != null && allProcedures.length > 0) ? "F" : "E";
                    query2 = this.statusTable.createInsertQuery(_catalog, _schema, null, "SCHEMA", "PROCEDURE", st);
                    try {
                        query2.execute(con);
                    }
                    finally {
                        query2.close();
                    }
                }
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert TableInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Same flow as putProcedures(), split into two helpers. insertFunctionRows() replaces the
     * rows, then insertFunctions() rewrites the status. Both run inside this method's lock and
     * transaction and are committed together.
     */
    @Override
    public void putFunctions(final String catalog, final String schema, final String fullName, final ProcedureInfo[] allFunctions) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.objectsTable.getTableName());
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                // The rows are replaced before the status, and both changes land in the one commit
                // below.
                this.insertFunctionRows(con, catalog, schema, fullName, allFunctions);
                this.insertFunctions(con, catalog, schema, fullName, allFunctions);
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert TableInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Locks the status and columns tables, then lets insertColumns() replace the rows and the
     * status. insertColumns() never commits; the commit here covers both. invalidate() calls the
     * same helper inside its own transaction.
     */
    @Override
    public void putColumns(final String catalog, final String schema, final String fullName, final ColumnInfo[] allCols) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.columnsTable.getTableName());
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                this.insertColumns(con, catalog, schema, fullName, allCols);
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert ColumnInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Replaces a procedure's parameter rows and deletes its PROCEDUREPARAMETERS status. It writes
     * "E" only for an empty array. A non-empty array leaves no status row, and
     * getProcedureParameters() relies on finding the rows first.
     */
    @Override
    public void putProcedureParameters(final String catalog, final String schema, final String fullName, final SpParameterInfo[] allSPParams) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.spParamsTable.getTableName());
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                // The old rows are deleted even when the new array is null, so a null store simply
                // empties this procedure's parameters.
                final CacheQuery query = this.spParamsTable.createDeleteQuery(catalog, schema, fullName);
                try {
                    query.execute(con);
                }
                finally {
                    query.close();
                }
                if (allSPParams != null && allSPParams.length > 0) {
                    final SqlStatement insertPs = this.spParamsTable.getInsertStatement();
                    if (con instanceof BatchExecutor) {
                        // The eighteen parameters are added to the list in the order of their
                        // names, p0 to p17. Only UpdateTime keeps a fixed value for the whole
                        // batch.
                        final Parameter RowSeq = new Parameter("p0", 4, null);
                        final Parameter Ordinal = new Parameter("p1", 4, null);
                        final Parameter CatalogName = new Parameter("p2", 12, null);
                        final Parameter SchemaName = new Parameter("p3", 12, null);
                        final Parameter ProcedureName = new Parameter("p4", 12, null);
                        final Parameter ParameterName = new Parameter("p5", 12, null);
                        final Parameter TypeName = new Parameter("p6", 12, null);
                        final Parameter ColumnType = new Parameter("p7", 4, null);
                        final Parameter OdbcDataType = new Parameter("p8", 4, null);
                        final Parameter DataType = new Parameter("p9", 4, null);
                        final Parameter Precision = new Parameter("p10", 4, null);
                        final Parameter Scale = new Parameter("p11", 4, null);
                        final Parameter HasDefault = new Parameter("p12", 16, null);
                        final Parameter IsNullable = new Parameter("p13", 16, null);
                        final Parameter Description = new Parameter("p14", 12, null);
                        final Parameter DefaultValue = new Parameter("p15", 12, null);
                        final Parameter MetaData = new Parameter("p16", 12, null);
                        final Parameter UpdateTime = new Parameter("p17", 93, TimeUtils.now());
                        final ParameterList params = new ParameterList(18);
                        params.add(RowSeq);
                        params.add(Ordinal);
                        params.add(CatalogName);
                        params.add(SchemaName);
                        params.add(ProcedureName);
                        params.add(ParameterName);
                        params.add(TypeName);
                        params.add(ColumnType);
                        params.add(OdbcDataType);
                        params.add(DataType);
                        params.add(Precision);
                        params.add(Scale);
                        params.add(HasDefault);
                        params.add(IsNullable);
                        params.add(Description);
                        params.add(DefaultValue);
                        params.add(MetaData);
                        params.add(UpdateTime);
                        final BatchExecutor statement = (BatchExecutor)con;
                        final MetadataSerializer serializer = new MetadataSerializer();
                        for (int i = 0; i < allSPParams.length; ++i) {
                            final SpParameterInfo param = allSPParams[i];
                            // RowSeq is the position in the array, starting at 1, while Ordinal
                            // keeps the parameter's own ordinal.
                            RowSeq.setValue(Integer.valueOf(i + 1));
                            Ordinal.setValue(Integer.valueOf(param.getOrdinal()));
                            CatalogName.setValue((Object)param.getCatalogName());
                            SchemaName.setValue((Object)param.getSchemaName());
                            ProcedureName.setValue((Object)param.getProcedureName());
                            ParameterName.setValue((Object)param.getName());
                            TypeName.setValue((Object)param.getTypeName());
                            ColumnType.setValue(Integer.valueOf(param.getColumnType()));
                            OdbcDataType.setValue(Integer.valueOf(param.getOdbcDataType()));
                            DataType.setValue(Integer.valueOf(param.getDataType()));
                            Precision.setValue(Integer.valueOf(param.getPrecision()));
                            Scale.setValue(Integer.valueOf(param.getScale()));
                            HasDefault.setValue(Boolean.valueOf(param.hasDefault()));
                            IsNullable.setValue(Boolean.valueOf(param.isNullable()));
                            Description.setValue((Object)param.getDescription());
                            DefaultValue.setValue((Object)param.getDefaultValue());
                            MetaData.setValue((Object)serializer.serialize(param));
                            statement.addBatch(null, insertPs, params);
                        }
                        try {
                            statement.executeBatch();
                        }
                        finally {
                            statement.clearBatch();
                        }
                    }
                }
                // The normalized names are used only for the status key. The row delete above used
                // the arguments as given.
                final String _catalog = this.normalizeCatalog(catalog);
                final String _schema = this.normalizeSchema(schema);
                CacheQuery query2;
                if (CachePolicy.isGlobal(this.context, "SPParameters")) {
                    // Under the global policy the status key ignores catalog, schema and
                    // procedure, so storing one procedure's parameters removes the shared status
                    // for all procedures.
                    query2 = this.statusTable.createDeleteQuery(null, null, null, "PROCEDURE", new String[] { "PROCEDUREPARAMETERS" });
                }
                else {
                    query2 = this.statusTable.createDeleteQuery(_catalog, _schema, fullName, "PROCEDURE", new String[] { "PROCEDUREPARAMETERS" });
                }
                try {
                    query2.execute(con);
                }
                finally {
                    query2.close();
                }
                // Only an empty list records "E"; a null list leaves the status removed.
                if (allSPParams != null && allSPParams.length == 0) {
                    // The "E" row uses the same key the delete just removed, global or per
                    // procedure.
                    if (CachePolicy.isGlobal(this.context, "SPParameters")) {
                        query2 = this.statusTable.createInsertQuery(null, null, null, "PROCEDURE", "PROCEDUREPARAMETERS", "E");
                    }
                    else {
                        query2 = this.statusTable.createInsertQuery(_catalog, _schema, fullName, "PROCEDURE", "PROCEDUREPARAMETERS", "E");
                    }
                    try {
                        query2.execute(con);
                    }
                    finally {
                        query2.close();
                    }
                }
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert SpParameterInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Same flow as putProcedureParameters(), with the row replacement and the status rewrite split
     * into insertFunctionParamRows() and insertFunctionParams(). They are called in that order
     * within one locked transaction.
     */
    @Override
    public void putFunctionParameters(final String catalog, final String schema, final String fullName, final SpParameterInfo[] allFunctionParams) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.funcParamsTable.getTableName());
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                this.insertFunctionParamRows(con, catalog, schema, fullName, allFunctionParams);
                this.insertFunctionParams(con, catalog, schema, fullName, allFunctionParams);
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert SpParameterInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    /**
     * Locks the status and index tables and delegates to insertIndexes(), committing rows and
     * status together.
     */
    @Override
    public void putIndexes(final String catalog, final String schema, final String fullName, final IndexInfo[] allIndexes) throws Exception {
        synchronized (this.getWriteLock()) {
            final DbConnection con = this.acquireWriteConnection();
            try {
                final List lockedTables = new ArrayList();
                lockedTables.add(this.statusTable.getTableName());
                lockedTables.add(this.indexesTable.getTableName());
                try {
                    ((LockingConnection)con).lockTables(lockedTables, 2);
                }
                catch (Exception ex) {}
                this.insertIndexes(con, catalog, schema, fullName, allIndexes);
                try {
                    ((LockingConnection)con).unlockTables();
                }
                catch (Exception ex2) {}
                con.commit();
            }
            catch (Exception ex3) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, "Error while insert IndexInfo into the cache database. " + TextUtils.getStackTrace(ex3));
                }
                try {
                    con.rollback();
                }
                catch (Exception ex4) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, "Error while rollback transaction. " + TextUtils.getStackTrace(ex3));
                    }
                }
                throw ex3;
            }
            finally {
                this.releaseWriteConnection(con);
            }
        }
    }
    
    @Override
    public long getCacheTypeId() {
        return CacheTypes.METADATA;
    }
    
    /**
     * Returns a per-object lock object from the shared cache handle, acquiring the handles first
     * if needed. This class never synchronizes on it itself; its own methods use getReadLock() and
     * getWriteLock().
     */
    @Override
    public Object getObjectReadLock(final String catalog, final String schema, final String fullName, final String metaName) throws Exception {
        this.getHandles();
        return this.cacheHandle.getReadLock(catalog, schema, fullName, metaName);
    }
    
    /**
     * Write-side counterpart of getObjectReadLock(), drawn from the same cache handle with the
     * same four keys.
     */
    @Override
    public Object getObjectWriteLock(final String catalog, final String schema, final String fullName, final String metaName) throws Exception {
        this.getHandles();
        return this.cacheHandle.getWriteLock(catalog, schema, fullName, metaName);
    }
    
    /**
     * The instance-wide read monitor: the lock handle's read lock for all-null keys. Every getter,
     * initialize() and close() synchronize on it.
     */
    private Object getReadLock() throws Exception {
        this.getHandles();
        return this.lockHandle.getReadLock(null, null, null, null);
    }
    
    /**
     * The instance-wide write monitor, used by every put method, invalidate() and close().
     */
    private Object getWriteLock() throws Exception {
        this.getHandles();
        return this.lockHandle.getWriteLock(null, null, null, null);
    }
    
    /**
     * Acquires the shared cache and lock handles on first use, keyed by this.cacheKey. Both are
     * checked again inside the lock, so two threads racing here acquire each handle only once;
     * close() releases each one once.
     */
    private void getHandles() {
        // The unsynchronized outer check skips the lock entirely once both handles exist.
        if (this.cacheHandle == null || this.lockHandle == null) {
            synchronized (this.lock) {
                if (this.cacheHandle == null) {
                    final CacheStoreFactory cf = CacheStoreFactories.forContext(this.context);
                    // The cache handle is acquired with the store factory chosen for this context,
                    // plus the inherited cacheConfig and cacheContext.
                    this.cacheHandle = MetadataCache.cacheManager.acquireCache(this.cacheKey, cf, this.cacheConfig, this.cacheContext);
                }
                if (this.lockHandle == null) {
                    this.lockHandle = MetadataCache.cacheManager.acquireLock(this.cacheKey);
                }
            }
        }
    }
    
    // "F" (filled) wins over everything, "E" (empty) only stands if nothing was seen before;
    // a missing status makes the whole result unknown.
    private static String mergeStatus(final String src, final String st) {
        // Trace: merge(null,"E") is "E"; merge("E","F") is "F"; merge("F","E") falls through and
        // returns "F"; merge("E","E") returns "E"; merge(x,null) is null. A value other than "E"
        // or "F" returns src unchanged, so it yields null when nothing was merged before.
        if (st == null) {
            return null;
        }
        if (st.equals("E") && src == null) {
            return "E";
        }
        if (st.equals("F")) {
            return "F";
        }
        return src;
    }
    
    /**
     * Replaces one table's column rows and its TABLE/COLUMNS status without committing; the caller
     * owns the transaction. A null array deletes rows and status and writes nothing. An empty
     * array writes "E". A non-empty array writes "F" only under the global policy and otherwise
     * leaves no status, since getColumns() reads rows first.
     */
    private void insertColumns(final DbConnection con, final String catalog, final String schema, final String fullName, final ColumnInfo[] allCols) throws Exception {
        CacheQuery query = this.columnsTable.createDeleteQuery(catalog, schema, fullName);
        try {
            query.execute(con);
        }
        finally {
            query.close();
        }
        if (allCols != null && allCols.length > 0) {
            // Rows are written only through the BatchExecutor path. The column flags and the
            // partition name and type are stored as separate columns next to the serialized
            // object.
            final SqlStatement insertPs = this.columnsTable.getInsertStatement();
            if (con instanceof BatchExecutor) {
                final Parameter RowSeq = new Parameter("p0", 4, null);
                final Parameter CatalogName = new Parameter("p1", 12, null);
                final Parameter SchemaName = new Parameter("p2", 12, null);
                final Parameter TableName = new Parameter("p3", 12, null);
                final Parameter ColName = new Parameter("p4", 12, null);
                final Parameter ColType = new Parameter("p5", 4, null);
                final Parameter OdbcDataType = new Parameter("p6", 4, null);
                final Parameter DisplaySize = new Parameter("p7", 4, null);
                final Parameter OdbcColType = new Parameter("p8", 4, null);
                final Parameter OdbcDisplaySize = new Parameter("p9", 4, null);
                final Parameter IsDirty = new Parameter("p10", 16, null);
                final Parameter IsHide = new Parameter("p11", 16, null);
                final Parameter IsFacet = new Parameter("p12", 16, null);
                final Parameter IsPrimaryKey = new Parameter("p13", 16, null);
                final Parameter IsPartitionKey = new Parameter("p14", 16, null);
                final Parameter IsForeignKey = new Parameter("p15", 16, null);
                final Parameter IsIndexKey = new Parameter("p16", 16, null);
                final Parameter TaskPartitionName = new Parameter("p17", 12, null);
                final Parameter TaskPartitionType = new Parameter("p18", 12, null);
                final Parameter MetaData = new Parameter("p19", 12, null);
                // A single timestamp is fixed for the whole batch.
                final Parameter UpdateTime = new Parameter("p20", 93, TimeUtils.now());
                final ParameterList params = new ParameterList(21);
                params.add(RowSeq);
                params.add(CatalogName);
                params.add(SchemaName);
                params.add(TableName);
                params.add(ColName);
                params.add(ColType);
                params.add(OdbcDataType);
                params.add(DisplaySize);
                params.add(OdbcColType);
                params.add(OdbcDisplaySize);
                params.add(IsDirty);
                params.add(IsHide);
                params.add(IsFacet);
                params.add(IsPrimaryKey);
                params.add(IsPartitionKey);
                params.add(IsForeignKey);
                params.add(IsIndexKey);
                params.add(TaskPartitionName);
                params.add(TaskPartitionType);
                params.add(MetaData);
                params.add(UpdateTime);
                final BatchExecutor statement = (BatchExecutor)con;
                final MetadataSerializer serializer = new MetadataSerializer();
                for (int i = 0; i < allCols.length; ++i) {
                    final ColumnInfo col = allCols[i];
                    // Unlike the other writers, RowSeq takes the column's own ordinal rather than
                    // its array position.
                    RowSeq.setValue(Integer.valueOf(col.getOrdinal()));
                    CatalogName.setValue((Object)col.getCatalogName());
                    SchemaName.setValue((Object)col.getSchemaName());
                    TableName.setValue((Object)col.getTableName());
                    ColName.setValue((Object)col.getName());
                    ColType.setValue(Integer.valueOf(col.getDataType()));
                    OdbcDataType.setValue(Integer.valueOf(col.getOdbcDataType()));
                    DisplaySize.setValue(Integer.valueOf(col.getDisplaySize()));
                    OdbcColType.setValue(Integer.valueOf(col.getOdbcColumnType()));
                    OdbcDisplaySize.setValue(Integer.valueOf(col.getOdbcDisplaySize()));
                    IsDirty.setValue(Boolean.valueOf(col.isDirty()));
                    IsHide.setValue(Boolean.valueOf(col.isHidden()));
                    IsFacet.setValue(Boolean.valueOf(col.isFacet()));
                    IsPrimaryKey.setValue(Boolean.valueOf(col.isPrimaryKey()));
                    IsPartitionKey.setValue(Boolean.valueOf(col.isPartitionKey()));
                    IsForeignKey.setValue(Boolean.valueOf(col.isForeignKey()));
                    IsIndexKey.setValue(Boolean.valueOf(col.isIndexKey()));
                    TaskPartitionName.setValue((Object)col.getTaskPartitionName());
                    TaskPartitionType.setValue((Object)col.getTaskPartitionType());
                    MetaData.setValue((Object)serializer.serialize(col));
                    statement.addBatch(null, insertPs, params);
                }
                try {
                    statement.executeBatch();
                }
                finally {
                    statement.clearBatch();
                }
            }
        }
        final String _catalog = this.normalizeCatalog(catalog);
        final String _schema = this.normalizeSchema(schema);
        CacheQuery query2;
        // The global branch deletes the one shared status row for columns, so storing any table
        // clears it for all tables until the insert below rewrites it.
        if (CachePolicy.isGlobal(this.context, "Columns")) {
            query2 = this.statusTable.createDeleteQuery(null, null, null, "TABLE", new String[] { "COLUMNS" });
        }
        else {
            query2 = this.statusTable.createDeleteQuery(_catalog, _schema, fullName, "TABLE", new String[] { "COLUMNS" });
        }
        try {
            query2.execute(con);
        }
        finally {
            query2.close();
        }
        // A null array stops here with the status row already deleted, so later lookups for this
        // table return null.
        if (allCols == null) {
            return;
        }
        query = null;
        if (CachePolicy.isGlobal(this.context, "Columns")) {
            if (allCols.length == 0) {
                query = this.statusTable.createInsertQuery(null, null, null, "TABLE", "COLUMNS", "E");
            }
            else if (allCols.length > 0) {
                query = this.statusTable.createInsertQuery(null, null, null, "TABLE", "COLUMNS", "F");
            }
        }
        else if (allCols.length == 0) {
            query = this.statusTable.createInsertQuery(_catalog, _schema, fullName, "TABLE", "COLUMNS", "E");
        }
        // A non-empty array under the per-table policy leaves query null and returns without a
        // status row.
        if (query == null) {
            return;
        }
        try {
            query.execute(con);
        }
        finally {
            query.close();
        }
    }
    
    /**
     * Replaces one table's index rows and its TABLE/INDEX status within the caller's transaction.
     * Only an empty array records "E"; a null array deletes and records nothing; a non-empty one
     * leaves no status.
     */
    private void insertIndexes(final DbConnection con, final String catalog, final String schema, final String fullName, final IndexInfo[] allIndexes) throws Exception {
        CacheQuery query = this.indexesTable.createDeleteQuery(catalog, schema, fullName);
        try {
            query.execute(con);
        }
        finally {
            query.close();
        }
        if (allIndexes != null && allIndexes.length > 0) {
            final SqlStatement insertPs = this.indexesTable.getInsertStatement();
            if (con instanceof BatchExecutor) {
                // The parameters are addressed by position instead of named variables. Index 12
                // holds the batch timestamp and is never reset in the loop.
                final ParameterList params = new ParameterList(13);
                params.add(new Parameter("p0", 4, null));
                params.add(new Parameter("p1", 4, null));
                params.add(new Parameter("p2", 12, null));
                params.add(new Parameter("p3", 12, null));
                params.add(new Parameter("p4", 12, null));
                params.add(new Parameter("p5", 12, null));
                params.add(new Parameter("p6", 12, null));
                params.add(new Parameter("p7", 12, null));
                params.add(new Parameter("p8", 16, null));
                params.add(new Parameter("p9", 16, null));
                params.add(new Parameter("p10", 4, null));
                params.add(new Parameter("p11", 12, null));
                params.add(new Parameter("p12", 93, TimeUtils.now()));
                final BatchExecutor statement = (BatchExecutor)con;
                final MetadataSerializer serializer = new MetadataSerializer();
                for (int i = 0; i < allIndexes.length; ++i) {
                    final IndexInfo recd = allIndexes[i];
                    // The row sequence here is the plain array index, starting at 0. The ordinal
                    // position goes in its own column at index 1.
                    params.get(0).setValue(Integer.valueOf(i));
                    params.get(1).setValue(Integer.valueOf(recd.getOrdinalPosition()));
                    params.get(2).setValue((Object)recd.getCatalogName());
                    params.get(3).setValue((Object)recd.getSchemaName());
                    params.get(4).setValue((Object)recd.getTableName());
                    params.get(5).setValue((Object)recd.getIndexName());
                    params.get(6).setValue((Object)recd.getIndexQualifier());
                    params.get(7).setValue((Object)recd.getColumnName());
                    params.get(8).setValue(Boolean.valueOf(recd.isNonUnique()));
                    params.get(9).setValue(Boolean.valueOf(recd.isAscending()));
                    params.get(10).setValue(Integer.valueOf(recd.getType()));
                    params.get(11).setValue((Object)serializer.serialize(recd));
                    statement.addBatch(null, insertPs, params);
                }
                try {
                    statement.executeBatch();
                }
                finally {
                    statement.clearBatch();
                }
            }
        }
        // Under the global policy, one status row with null catalog, schema and table covers every
        // table.
        final boolean global = CachePolicy.isGlobal(this.context, "Indexes");
        final String _catalog = global ? null : this.normalizeCatalog(catalog);
        final String _schema = global ? null : this.normalizeSchema(schema);
        final String _table = global ? null : fullName;
        // The delete and the "E" insert below share these keys, so the new status replaces the one
        // just removed.
        final CacheQuery query2 = this.statusTable.createDeleteQuery(_catalog, _schema, _table, "TABLE", new String[] { "INDEX" });
        try {
            query2.execute(con);
        }
        finally {
            query2.close();
        }
        if (allIndexes != null && allIndexes.length == 0) {
            query = this.statusTable.createInsertQuery(_catalog, _schema, _table, "TABLE", "INDEX", "E");
            try {
                query.execute(con);
            }
            finally {
                query.close();
            }
        }
    }
    
    // Sets the expiry of every cache table and creates those whose columns can't be read.
    private void ensureTables(final MetadataSource con, final CacheTable[] tables) throws Exception {
        // DbCacheExpireTime is multiplied into milliseconds: 30 gives 30 × 60 × 1000 = 1,800,000
        // ms. Zero or a negative value leaves the expiry at 0.
        long expire = 0L;
        final long e = this.context.getIntProperty("DbCacheExpireTime", 0);
        if (e > 0L) {
            expire = e * 60L * 1000L;
        }
        List<CacheTable> missed = new ArrayList<CacheTable>();
        for (int i = 0; i < tables.length; ++i) {
            boolean isExist = false;
            final CacheTable tab = tables[i];
            try {
                // The expiry is set before the existence check, so it applies even to a table that
                // fails the check and is then created.
                tab.setExpireTime(expire);
                // A table counts as present only if its column list comes back non-empty. An
                // exception is logged as a warning and the table is treated as missing.
                final ColumnInfo[] cols = con.getColumns(tab.getTableName().getCatalog(), tab.getTableName().getSchema(), tab.getTableName().getName(), null);
                if (cols != null && cols.length > 0) {
                    isExist = true;
                }
            }
            catch (Exception ex6) {
                if (logger != null) {
                    logger.log(2, LogComponent.CACHE, "Warning. It's unable to find the table " + tab.getTableName().getFullName() + ". \r\n" + TextUtils.getStackTrace(ex6));
                }
            }
            if (!isExist) {
                if (missed == null) {
                    missed = new ArrayList<CacheTable>();
                }
                missed.add(tab);
            }
        }
        // missed starts as an empty list, so this block runs even when every table exists. It then
        // acquires the write connection and commits with no statements.
        if (missed != null) {
            // A second connection is opened while the caller still holds the read connection.
            final DbConnection c = this.acquireWriteConnection();
            try {
                for (int i = 0; i < missed.size(); ++i) {
                    // Each missing table is created by its own createTableQuery(). All the
                    // creations share one commit, and on failure one rollback.
                    final CacheQuery query = missed.get(i).createTableQuery();
                    try {
                        query.execute(c);
                    }
                    finally {
                        query.close();
                    }
                }
                c.commit();
            }
            catch (Exception ex7) {
                if (logger != null) {
                    logger.log(1, LogComponent.CACHE, TextUtils.getStackTrace(ex7));
                }
                try {
                    c.rollback();
                }
                catch (Exception ex8) {
                    if (logger != null) {
                        logger.log(1, LogComponent.CACHE, TextUtils.getStackTrace(ex7));
                    }
                }
                // The original exception becomes the cause of a METADATA DriverException, which
                // propagates out of initialize().
                throw ExceptionUtils.withCause(new DriverException(ErrorArea.METADATA, 0, "Unable to create cache tables."), ex7);
            }
            finally {
                this.releaseWriteConnection(c);
            }
        }
    }
    
    /**
     * Returns the value column of the first status row matching all five keys, or null when no row
     * matches. Any further rows are ignored, and the query is closed even on the early return.
     */
    private String queryStatusValue(final DbConnection con, final String catalog, final String schema, final String obj, final String metaType, final String metaName) throws Exception {
        final CacheQuery query = this.statusTable.createSelectQuery(catalog, schema, obj, metaType, metaName);
        try {
            final CacheResultSet rs = query.execute(con);
            if (!rs.next()) {
                return null;
            }
            return (String)rs.getValue(0, 12);
        }
        finally {
            query.close();
        }
    }
    
    /**
     * Maps a kind name to its fixed global status key, with catalog, schema and object all null.
     * These are the keys the writers use under the global policy, so a global write and a global
     * read meet on the same row. For "Tables" the schema argument is passed as the metaName.
     */
    private String queryCatalogStatus(final DbConnection con, final String type, final String schema, final String table) throws Exception {
        CacheQuery query;
        if (type.equals("Catalogs")) {
            query = this.statusTable.createSelectQuery(null, null, null, "ROOT", "CATALOG");
        }
        else if (type.equals("Schemas")) {
            query = this.statusTable.createSelectQuery(null, null, null, "CATALOG", "SCHEMA");
        }
        else if (type.equals("Tables")) {
            query = this.statusTable.createSelectQuery(null, null, null, "SCHEMA", schema);
        }
        else if (type.equals("Columns")) {
            query = this.statusTable.createSelectQuery(null, null, null, "TABLE", "COLUMNS");
        }
        else if (type.equals("Procedures")) {
            query = this.statusTable.createSelectQuery(null, null, null, "SCHEMA", "PROCEDURE");
        }
        else if (type.equals("Functions")) {
            query = this.statusTable.createSelectQuery(null, null, null, "SCHEMA", "FUNCTION");
        }
        else if (type.equals("FunctionParameters")) {
            query = this.statusTable.createSelectQuery(null, null, null, "FUNCTION", "FUNCTIONPARAMETERS");
        }
        else if (type.equals("Indexes")) {
            query = this.statusTable.createSelectQuery(null, null, null, "TABLE", "INDEX");
        }
        else {
            // Only Catalogs, Schemas, Tables, Columns, Procedures, Functions, FunctionParameters,
            // Indexes and SPParameters are accepted; any other type name throws.
            if (!type.equals("SPParameters")) {
                throw ErrorFactory.create(ErrorArea.METADATA, "Unsupported.");
            }
            query = this.statusTable.createSelectQuery(null, null, null, "PROCEDURE", "PROCEDUREPARAMETERS");
        }
        try {
            final CacheResultSet rs = query.execute(con);
            if (!rs.next()) {
                return null;
            }
            return (String)rs.getValue(0, 12);
        }
        finally {
            query.close();
        }
    }
    
    /**
     * Deletes the function rows matching catalog, schema and name, then batch-inserts the new
     * ones. It writes no status; insertFunctions() does that next in the same transaction.
     */
    private void insertFunctionRows(final DbConnection con, final String catalog, final String schema, final String fullName, final ProcedureInfo[] allFunctions) throws Exception {
        CacheQuery query2 = this.objectsTable.createFunctionsDeleteQuery(catalog, schema, fullName);
        try {
            query2.execute(con);
        }
        finally {
            query2.close();
        }
        if (allFunctions != null && allFunctions.length > 0) {
            final SqlStatement insertPs = this.objectsTable.getFunctionInsertStatement();
            if (con instanceof BatchExecutor) {
                final Parameter RowSeq = new Parameter("p0", 4, null);
                final Parameter CatalogName = new Parameter("p1", 12, null);
                final Parameter SchemaName = new Parameter("p2", 12, null);
                final Parameter FunctionName = new Parameter("p3", 12, null);
                final Parameter FullName = new Parameter("p4", 12, null);
                final Parameter Remarks = new Parameter("p5", 12, null);
                final Parameter MetaData = new Parameter("p6", 12, null);
                final Parameter UpdateTime = new Parameter("p7", 93, TimeUtils.now());
                final ParameterList params = new ParameterList(10);
                params.add(RowSeq);
                params.add(CatalogName);
                params.add(SchemaName);
                params.add(FunctionName);
                params.add(FullName);
                params.add(Remarks);
                params.add(MetaData);
                params.add(UpdateTime);
                final BatchExecutor statement = (BatchExecutor)con;
                final MetadataSerializer serializer = new MetadataSerializer();
                for (int i = 0; i < allFunctions.length; ++i) {
                    // RowSeq numbers the rows from 1 in array order, as in putProcedures().
                    RowSeq.setValue(Integer.valueOf(i + 1));
                    CatalogName.setValue((Object)allFunctions[i].getCatalogName());
                    SchemaName.setValue((Object)allFunctions[i].getSchemaName());
                    FunctionName.setValue((Object)allFunctions[i].getName());
                    FullName.setValue((Object)allFunctions[i].getFullName());
                    Remarks.setValue((Object)allFunctions[i].getRemarks());
                    MetaData.setValue((Object)serializer.serialize(allFunctions[i]));
                    statement.addBatch(null, insertPs, params);
                }
                try {
                    statement.executeBatch();
                }
                finally {
                    statement.clearBatch();
                }
            }
        }
    }
    
    /**
     * Rewrites the SCHEMA/FUNCTION status only for a whole-schema store, that is a null fullName:
     * "F" for a non-empty array, "E" for null or empty. Storing a single function leaves the
     * status untouched.
     */
    private void insertFunctions(final DbConnection con, final String catalog, final String schema, final String fullName, final ProcedureInfo[] allFunctions) throws Exception {
        final String status = (allFunctions != null && allFunctions.length > 0) ? "F" : "E";
        if (fullName == null) {
            String _catalog;
            String _schema;
            if (CachePolicy.isGlobal(this.context, "Functions")) {
                _catalog = null;
                _schema = null;
            }
            else {
                _catalog = this.normalizeCatalog(catalog);
                _schema = this.normalizeSchema(schema);
            }
            final List partList = new ArrayList();
            partList.add("FUNCTION");
            CacheQuery query = this.statusTable.createDeleteQuery(_catalog, _schema, null, "SCHEMA", partList);
            try {
                query.execute(con);
            }
            finally {
                query.close();
            }
            query = this.statusTable.createInsertQuery(_catalog, _schema, null, "SCHEMA", "FUNCTION", status);
            try {
                query.execute(con);
            }
            finally {
                query.close();
            }
        }
    }
    
    /**
     * Replaces a function's parameter rows without committing. The column layout and numbering
     * match putProcedureParameters(), and the function name comes from getProcedureName().
     */
    private void insertFunctionParamRows(final DbConnection con, final String catalog, final String schema, final String fullName, final SpParameterInfo[] allFunctionParams) throws Exception {
        CacheQuery query = this.funcParamsTable.createDeleteQuery(catalog, schema, fullName);
        try {
            query.execute(con);
        }
        finally {
            query.close();
        }
        if (allFunctionParams != null && allFunctionParams.length > 0) {
            final SqlStatement insertPs = this.funcParamsTable.getInsertStatement();
            if (con instanceof BatchExecutor) {
                final Parameter RowSeq = new Parameter("p0", 4, null);
                final Parameter Ordinal = new Parameter("p1", 4, null);
                final Parameter CatalogName = new Parameter("p2", 12, null);
                final Parameter SchemaName = new Parameter("p3", 12, null);
                final Parameter FunctionName = new Parameter("p4", 12, null);
                final Parameter ParameterName = new Parameter("p5", 12, null);
                final Parameter TypeName = new Parameter("p6", 12, null);
                final Parameter ColumnType = new Parameter("p7", 4, null);
                final Parameter OdbcDataType = new Parameter("p8", 4, null);
                final Parameter DataType = new Parameter("p9", 4, null);
                final Parameter Precision = new Parameter("p10", 4, null);
                final Parameter Scale = new Parameter("p11", 4, null);
                final Parameter HasDefault = new Parameter("p12", 16, null);
                final Parameter IsNullable = new Parameter("p13", 16, null);
                final Parameter Description = new Parameter("p14", 12, null);
                final Parameter DefaultValue = new Parameter("p15", 12, null);
                final Parameter MetaData = new Parameter("p16", 12, null);
                final Parameter UpdateTime = new Parameter("p17", 93, TimeUtils.now());
                final ParameterList params = new ParameterList(18);
                params.add(RowSeq);
                params.add(Ordinal);
                params.add(CatalogName);
                params.add(SchemaName);
                params.add(FunctionName);
                params.add(ParameterName);
                params.add(TypeName);
                params.add(ColumnType);
                params.add(OdbcDataType);
                params.add(DataType);
                params.add(Precision);
                params.add(Scale);
                params.add(HasDefault);
                params.add(IsNullable);
                params.add(Description);
                params.add(DefaultValue);
                params.add(MetaData);
                params.add(UpdateTime);
                final BatchExecutor statement = (BatchExecutor)con;
                final MetadataSerializer serializer = new MetadataSerializer();
                for (int i = 0; i < allFunctionParams.length; ++i) {
                    final SpParameterInfo param = allFunctionParams[i];
                    // RowSeq counts from 1 in array order, while Ordinal keeps the parameter's own
                    // ordinal.
                    RowSeq.setValue(Integer.valueOf(i + 1));
                    Ordinal.setValue(Integer.valueOf(param.getOrdinal()));
                    CatalogName.setValue((Object)param.getCatalogName());
                    SchemaName.setValue((Object)param.getSchemaName());
                    FunctionName.setValue((Object)param.getProcedureName());
                    ParameterName.setValue((Object)param.getName());
                    TypeName.setValue((Object)param.getTypeName());
                    ColumnType.setValue(Integer.valueOf(param.getColumnType()));
                    OdbcDataType.setValue(Integer.valueOf(param.getOdbcDataType()));
                    DataType.setValue(Integer.valueOf(param.getDataType()));
                    Precision.setValue(Integer.valueOf(param.getPrecision()));
                    Scale.setValue(Integer.valueOf(param.getScale()));
                    HasDefault.setValue(Boolean.valueOf(param.hasDefault()));
                    IsNullable.setValue(Boolean.valueOf(param.isNullable()));
                    Description.setValue((Object)param.getDescription());
                    DefaultValue.setValue((Object)param.getDefaultValue());
                    MetaData.setValue((Object)serializer.serialize(param));
                    statement.addBatch(null, insertPs, params);
                }
                try {
                    statement.executeBatch();
                }
                finally {
                    statement.clearBatch();
                }
            }
        }
    }
    
    /**
     * Rewrites the FUNCTION/FUNCTIONPARAMETERS status, keyed by the normalized names or by nulls
     * under the global policy. The delete always runs; the "E" insert runs only for an empty
     * array, so a non-empty store leaves no status row.
     */
    private void insertFunctionParams(final DbConnection con, final String catalog, final String schema, final String fullName, final SpParameterInfo[] allFunctionParams) throws Exception {
        final String _catalog = this.normalizeCatalog(catalog);
        final String _schema = this.normalizeSchema(schema);
        CacheQuery query;
        // Under the global policy this delete clears the one shared row for every function, not
        // only the one just stored.
        if (CachePolicy.isGlobal(this.context, "FunctionParameters")) {
            query = this.statusTable.createDeleteQuery(null, null, null, "FUNCTION", new String[] { "FUNCTIONPARAMETERS" });
        }
        else {
            query = this.statusTable.createDeleteQuery(_catalog, _schema, fullName, "FUNCTION", new String[] { "FUNCTIONPARAMETERS" });
        }
        try {
            query.execute(con);
        }
        finally {
            query.close();
        }
        // Only an empty list records "E"; a null list leaves the status removed.
        if (allFunctionParams != null && allFunctionParams.length == 0) {
            if (CachePolicy.isGlobal(this.context, "FunctionParameters")) {
                query = this.statusTable.createInsertQuery(null, null, null, "FUNCTION", "FUNCTIONPARAMETERS", "E");
            }
            else {
                query = this.statusTable.createInsertQuery(_catalog, _schema, fullName, "FUNCTION", "FUNCTIONPARAMETERS", "E");
            }
            try {
                query.execute(con);
            }
            finally {
                query.close();
            }
        }
    }
}
