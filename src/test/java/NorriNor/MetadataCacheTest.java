/*
 * Exercises MetadataCache against in-memory H2 databases in MySQL mode. Each test gets a fresh
 * cache database named from a shared counter, puts metadata arrays in, reads them back, and
 * sometimes inspects the tables over plain JDBC. The tests fix the cache's contract: null means a
 * scope is unknown while an empty array means it was stored empty; table types are tracked apart
 * and merged; invalidation and expiry return scopes to unknown; a global policy answers every
 * scope of a type once any one is stored; and object locks are shared per scope until every cache
 * using them has closed.
 */
package NorriNor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class MetadataCacheTest {
    /**
     * Incremented by every properties() call, so each cache gets its own database name and no test
     * sees another test's rows.
     */
    private static final AtomicInteger databases = new AtomicInteger();

    static String h2(String name) {
        // DB_CLOSE_DELAY=-1 keeps an in-memory database alive after its last connection closes, so
        // a second cache or a plain JDBC check sees the same data.
        return "jdbc:h2:mem:" + name + ";MODE=MySQL;DB_CLOSE_DELAY=-1;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    }

    private static Properties properties(String... pairs) {
        final Properties properties = new Properties();
        properties.setProperty("CacheConnection", h2("cache" + databases.incrementAndGet()));
        // Pairs are read as key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            properties.setProperty(pairs[i], pairs[i + 1]);
        }
        return properties;
    }

    private static MetadataCache open(Properties properties, String uid) throws Exception {
        final MetadataCache cache = new MetadataCache(new DriverContext(properties), uid);
        // Every test opens its cache through here, so initialize always runs before the first put
        // or get.
        cache.initialize();
        return cache;
    }

    private static MetadataCache open(String... pairs) throws Exception {
        // A null uid leaves the table names unprefixed, which is why later tests can query
        // sys_metadata_status and the other tables by their plain names.
        return open(properties(pairs), null);
    }

    private static int count(Properties properties, String sql) throws Exception {
        // Opens a separate connection to the cache database, so counts look at the tables from
        // outside the cache.
        try (Connection c = DriverManager.getConnection(properties.getProperty("CacheConnection"));
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            // Expects a single-row aggregate such as COUNT(*) and returns its first column.
            rs.next();
            return rs.getInt(1);
        }
    }

    static TableInfo table(String schema, String name, String type) {
        final TableInfo info = new TableInfo();
        info.catalogName = "c";
        info.schemaName = schema;
        info.name = name;
        info.type = type;
        return info;
    }

    static ColumnInfo column(String schema, String table, String name, int ordinal) {
        final ColumnInfo info = new ColumnInfo();
        info.catalogName = "c";
        info.schemaName = schema;
        info.tableName = table;
        info.name = name;
        info.ordinal = ordinal;
        // Every test column shares catalog c and one type code; only the schema, table, name and
        // ordinal vary.
        info.dataType = 4;
        return info;
    }

    static SpParameterInfo parameter(String procedure, String name, int ordinal, int direction) {
        final SpParameterInfo info = new SpParameterInfo();
        info.catalogName = "c";
        info.schemaName = "s";
        info.procedureName = procedure;
        info.name = name;
        info.ordinal = ordinal;
        // The direction goes into columnType, which SpParameterInfo documents as the parameter
        // direction.
        info.columnType = direction;
        info.dataType = 12;
        return info;
    }

    private static ProcedureInfo procedure(String name) {
        final ProcedureInfo info = new ProcedureInfo();
        info.catalogName = "c";
        info.schemaName = "s";
        info.name = name;
        return info;
    }

    private static IndexInfo index(String name) {
        final IndexInfo info = new IndexInfo();
        info.catalogName = "c";
        info.schemaName = "s";
        info.tableName = "t";
        info.indexName = name;
        return info;
    }

    private static String[] names(Object[] infos) throws Exception {
        final String[] names = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            // Reflection lets one helper read getName from catalogs, schemas, tables, columns,
            // procedures and parameters alike; indexes are checked through getIndexName instead.
            names[i] = (String) infos[i].getClass().getMethod("getName").invoke(infos[i]);
        }
        return names;
    }

    @Test
    void initializeCreatesTheSixTablesOnce() throws Exception {
        final Properties properties = properties();
        // The uid u1 prefixes each cache table name, as in u1_sys_metadata_status.
        final MetadataCache first = open(properties, "u1");
        final String tables = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME IN ('u1_sys_metadata_status', "
                + "'u1_sys_metadata_objects', 'u1_sys_metadata_columns', 'u1_sys_metadata_indexes', "
                + "'u1_sys_metadata_spparams', 'u1_sys_metadata_funcparams')";
        assertEquals(6, count(properties, tables));
        first.putTables("c", "s", null, new String[] {"TABLE"}, new TableInfo[] {table("s", "t1", "TABLE")});
        // A second open of the same database with the same uid reuses the tables: the count stays
        // at six, and the row put by the first cache can still be read.
        final MetadataCache second = open(properties, "u1");
        assertEquals(6, count(properties, tables));
        assertArrayEquals(new String[] {"t1"}, names(second.getTables("c", "s", null, new String[] {"TABLE"})));
        // The unprefixed status table is not created alongside the prefixed ones.
        assertEquals(0, count(properties, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'sys_metadata_status'"));
    }

    @Test
    void catalogsAndSchemasTellUnknownFromEmpty() throws Exception {
        final MetadataCache cache = open();
        // A cache with nothing stored answers null, meaning unknown, not an empty array.
        assertNull(cache.getCatalogs());
        assertNull(cache.getSchemas("c"));
        final CatalogInfo catalog = new CatalogInfo();
        catalog.name = "a";
        cache.putCatalogs(new CatalogInfo[] {catalog});
        assertArrayEquals(new String[] {"a"}, names(cache.getCatalogs()));
        // Storing an empty array replaces the earlier result, which then reads as a known empty
        // result.
        cache.putCatalogs(new CatalogInfo[0]);
        assertArrayEquals(new CatalogInfo[0], cache.getCatalogs());

        final SchemaInfo schema = new SchemaInfo();
        schema.catalogName = "c";
        schema.name = "s";
        cache.putSchemas("c", new SchemaInfo[] {schema});
        assertArrayEquals(new String[] {"s"}, names(cache.getSchemas("c")));
        // Schemas are scoped per catalog, so storing them for c leaves catalog other unknown.
        assertNull(cache.getSchemas("other"));
        cache.putSchemas("c", new SchemaInfo[0]);
        assertArrayEquals(new SchemaInfo[0], cache.getSchemas("c"));
    }

    @Test
    void tablesAreKeptPerTypeAndMerged() throws Exception {
        final MetadataCache cache = open();
        cache.putTables("c", "s", null, new String[] {"TABLE"}, new TableInfo[] {table("s", "t1", "TABLE"), table("s", "t2", "TABLE")});
        // Only TABLE is known, so a request with a null type list is still unknown.
        assertNull(cache.getTables("c", "s", null, null));
        // Storing VIEW as well, even empty, lets the null type list be answered by merging what
        // each type holds.
        cache.putTables("c", "s", null, new String[] {"VIEW"}, new TableInfo[0]);
        assertArrayEquals(new String[] {"t1", "t2"}, names(cache.getTables("c", "s", null, null)));
        assertArrayEquals(new TableInfo[0], cache.getTables("c", "s", null, new String[] {"VIEW"}));
        cache.putTables("c", "s", null, new String[] {"VIEW"}, new TableInfo[] {table("s", "v", "VIEW")});
        assertArrayEquals(new String[] {"v"}, names(cache.getTables("c", "s", null, new String[] {"VIEW"})));
        // A table name narrows the merged result to that one table.
        assertArrayEquals(new String[] {"t2"}, names(cache.getTables("c", "s", "t2", null)));
        assertEquals("c.s.t2", cache.getTables("c", "s", "t2", null)[0].getFullName());

        // Putting null for a type forgets it, so both the list and a single-name lookup return to
        // unknown.
        cache.putTables("c", "s", null, new String[] {"TABLE"}, null);
        assertNull(cache.getTables("c", "s", null, new String[] {"TABLE"}));
        assertNull(cache.getTables("c", "s", "t1", new String[] {"TABLE"}));

        // Schema s2 knows only VIEW, so a request for TABLE and VIEW stays unknown: every
        // requested type must be known.
        cache.putTables("c", "s2", null, new String[] {"VIEW"}, new TableInfo[0]);
        assertNull(cache.getTables("c", "s2", null, new String[] {"TABLE", "VIEW"}));
    }

    @Test
    void proceduresAndFunctionsFilterByName() throws Exception {
        final MetadataCache cache = open();
        assertNull(cache.getProcedures("c", "s", null));
        cache.putProcedures("c", "s", null, new ProcedureInfo[] {procedure("p1"), procedure("p2")});
        assertArrayEquals(new String[] {"p1", "p2"}, names(cache.getProcedures("c", "s", null)));
        // A name filter picks p2 out of the stored list.
        assertArrayEquals(new String[] {"p2"}, names(cache.getProcedures("c", "s", "p2")));
        // Functions are kept apart from procedures: storing procedures leaves functions unknown,
        // and storing functions later leaves the procedure list unchanged.
        assertNull(cache.getFunctions("c", "s", null));

        cache.putFunctions("c", "s", null, new ProcedureInfo[] {procedure("f1")});
        assertArrayEquals(new String[] {"f1"}, names(cache.getFunctions("c", "s", "f1")));
        assertArrayEquals(new String[] {"p1", "p2"}, names(cache.getProcedures("c", "s", null)));
        cache.putFunctions("c", "s", null, new ProcedureInfo[0]);
        assertArrayEquals(new ProcedureInfo[0], cache.getFunctions("c", "s", null));
    }

    @Test
    void columnsComeBackInOrdinalOrderUntilInvalidated() throws Exception {
        final MetadataCache cache = open();
        assertNull(cache.getColumns("c", "s", "t"));
        // The columns are stored out of order, b before a, and come back sorted by ordinal.
        cache.putColumns("c", "s", "t", new ColumnInfo[] {column("s", "t", "b", 2), column("s", "t", "a", 1)});
        assertArrayEquals(new String[] {"a", "b"}, names(cache.getColumns("c", "s", "t")));
        cache.putColumns("c", "s", "empty", new ColumnInfo[0]);
        assertArrayEquals(new ColumnInfo[0], cache.getColumns("c", "s", "empty"));
        // Invalidating type TABLE with meta name COLUMNS makes that table's columns unknown again.
        cache.invalidate("c", "s", "t", "TABLE", "COLUMNS");
        assertNull(cache.getColumns("c", "s", "t"));
    }

    @Test
    void procedureAndFunctionParameters() throws Exception {
        final MetadataCache cache = open();
        assertNull(cache.getProcedureParameters("c", "s", "p"));
        cache.putProcedureParameters("c", "s", "p", new SpParameterInfo[] {parameter("p", "x", 1, 1), parameter("p", "y", 2, 2)});
        assertArrayEquals(new String[] {"x", "y"}, names(cache.getProcedureParameters("c", "s", "p")));
        cache.putProcedureParameters("c", "s", "q", new SpParameterInfo[0]);
        assertArrayEquals(new SpParameterInfo[0], cache.getProcedureParameters("c", "s", "q"));
        // Storing null forgets a scope, whereas storing an empty array keeps it known and empty.
        cache.putProcedureParameters("c", "s", "q", null);
        assertNull(cache.getProcedureParameters("c", "s", "q"));

        assertNull(cache.getFunctionParameters("c", "s", "f"));
        cache.putFunctionParameters("c", "s", "f", new SpParameterInfo[] {parameter("f", "z", 1, 1)});
        assertArrayEquals(new String[] {"z"}, names(cache.getFunctionParameters("c", "s", "f")));
        // Function and procedure parameters are stored separately, so f's function parameters do
        // not answer a procedure lookup.
        assertNull(cache.getProcedureParameters("c", "s", "f"));
        cache.putFunctionParameters("c", "s", "g", new SpParameterInfo[0]);
        assertArrayEquals(new SpParameterInfo[0], cache.getFunctionParameters("c", "s", "g"));
        cache.putFunctionParameters("c", "s", "g", null);
        assertNull(cache.getFunctionParameters("c", "s", "g"));
    }

    @Test
    void indexesAndTheirEmptyStatus() throws Exception {
        final MetadataCache cache = open();
        assertNull(cache.getIndexes("c", "s", "t"));
        cache.putIndexes("c", "s", "t", new IndexInfo[] {index("i1"), index("i2")});
        final IndexInfo[] indexes = cache.getIndexes("c", "s", "t");
        assertEquals(2, indexes.length);
        // Indexes come back in the stored order, and the next empty put replaces both rows with a
        // known empty result.
        assertEquals("i2", indexes[1].getIndexName());
        cache.putIndexes("c", "s", "t", new IndexInfo[0]);
        assertArrayEquals(new IndexInfo[0], cache.getIndexes("c", "s", "t"));
    }

    @Test
    void invalidateDropsTheScopesItNames() throws Exception {
        final Properties properties = properties();
        final MetadataCache cache = open(properties, null);
        cache.putTables("c", "s", null, null, new TableInfo[] {table("s", "t", "TABLE")});
        cache.putColumns("c", "s", "t", new ColumnInfo[] {column("s", "t", "a", 1)});
        cache.putIndexes("c", "s", "t", new IndexInfo[0]);
        cache.putProcedures("c", "s", null, new ProcedureInfo[0]);

        // SCHEMA with * drops the table list of schema s but, as the next check shows, leaves its
        // empty procedure list known.
        cache.invalidate("c", "s", null, "SCHEMA", "*");
        assertNull(cache.getTables("c", "s", null, null));
        assertArrayEquals(new ProcedureInfo[0], cache.getProcedures("c", "s", null));
        // TABLE with * drops both the columns and the indexes of table t.
        cache.invalidate("c", "s", "t", "TABLE", "*");
        assertNull(cache.getColumns("c", "s", "t"));
        assertNull(cache.getIndexes("c", "s", "t"));

        cache.putFunctionParameters("c", "s", "f", new SpParameterInfo[] {parameter("f", "z", 1, 1)});
        cache.putProcedureParameters("c", "s", "p", new SpParameterInfo[] {parameter("p", "x", 1, 1)});
        cache.putColumns("c", "s", "t", new ColumnInfo[] {column("s", "t", "a", 1)});
        cache.putIndexes("c", "s", "t", new IndexInfo[] {index("i")});
        // invalidateAll empties all six tables, status included, so even the empty procedure list
        // becomes unknown.
        cache.invalidateAll();
        for (String table : new String[] {"status", "objects", "columns", "indexes", "spparams", "funcparams"}) {
            assertEquals(0, count(properties, "SELECT COUNT(*) FROM sys_metadata_" + table), table);
        }
        assertNull(cache.getProcedures("c", "s", null));

        for (String type : new String[] {"SCHEMA", "TABLE"}) {
            // A null meta name is refused with a "Not Support." error for both SCHEMA and TABLE.
            final Exception ex = assertThrows(DriverException.class, () -> cache.invalidate("c", "s", "t", type, null));
            assertTrue(ex.getMessage().contains("Not Support."));
        }
    }

    @Test
    void globalPolicyKeepsOneStatusForEveryScope() throws Exception {
        // The policy lists types in mixed case and with uneven spacing, and the checks below show
        // each listed type is honoured.
        final MetadataCache cache = open("CacheGlobalMetadata", "Schemas, SPParameters,columns,Functions,FunctionParameters,Indexes");
        final SchemaInfo schema = new SchemaInfo();
        schema.catalogName = "c1";
        schema.name = "s";
        cache.putSchemas("c1", new SchemaInfo[] {schema});
        assertArrayEquals(new String[] {"s"}, names(cache.getSchemas("c1")));
        // Under the global policy, one stored scope makes every scope of that type known: only c1
        // was stored, yet schemas of c2 read as empty rather than null.
        assertArrayEquals(new SchemaInfo[0], cache.getSchemas("c2"));

        cache.putProcedureParameters("c", "s", "p", new SpParameterInfo[0]);
        assertArrayEquals(new SpParameterInfo[0], cache.getProcedureParameters("c", "s", "other"));

        cache.putColumns("c", "s", "t", new ColumnInfo[0]);
        assertArrayEquals(new ColumnInfo[0], cache.getColumns("c", "s", "other"));

        cache.putFunctionParameters("c", "s", "f", new SpParameterInfo[0]);
        assertArrayEquals(new SpParameterInfo[0], cache.getFunctionParameters("c", "s", "other"));
        cache.putFunctions("c", "s", null, new ProcedureInfo[0]);
        // Functions stored for schema s also answer for schema other, since the status is kept
        // once for the whole type.
        assertArrayEquals(new ProcedureInfo[0], cache.getFunctions("c", "other", null));
        cache.putIndexes("c", "s", "t", new IndexInfo[0]);
        assertArrayEquals(new IndexInfo[0], cache.getIndexes("c", "s", "other"));
    }

    @Test
    void pooledConnectionsGiveTheSameAnswers() throws Exception {
        // With pooling enabled, the same puts, gets and invalidation give the same answers as
        // without it.
        final Properties properties = properties("CacheDbHasPoolingEnabled", "true");
        final MetadataCache cache = open(properties, null);
        cache.putTables("c", "s", null, null, new TableInfo[] {table("s", "t", "TABLE")});
        cache.putColumns("c", "s", "t", new ColumnInfo[] {column("s", "t", "a", 1)});
        assertArrayEquals(new String[] {"t"}, names(cache.getTables("c", "s", null, null)));
        assertArrayEquals(new String[] {"a"}, names(cache.getColumns("c", "s", "t")));
        cache.invalidate("c", "s", "t", "TABLE", "COLUMNS");
        assertNull(cache.getColumns("c", "s", "t"));
        // After this cache closes, a fresh cache gets a new lock object for the scope, because
        // this cache was the scope's only user.
        final Object lock = cache.getObjectReadLock("c", "s", "t", "COLUMNS");
        cache.close();
        assertNotSame(lock, open(properties, null).getObjectReadLock("c", "s", "t", "COLUMNS"));
    }

    @Test
    void rowsOlderThanTheExpiryAreUnknown() throws Exception {
        // Expiry is set to 5; moving every status UpdateTime back six minutes is enough for the
        // cached tables to read as unknown, so staleness is judged from the status rows alone.
        final Properties properties = properties("DbCacheExpireTime", "5");
        final MetadataCache cache = open(properties, null);
        cache.putTables("c", "s", null, null, new TableInfo[] {table("s", "t", "TABLE")});
        assertArrayEquals(new String[] {"t"}, names(cache.getTables("c", "s", null, null)));
        try (Connection c = DriverManager.getConnection(properties.getProperty("CacheConnection"))) {
            c.createStatement().executeUpdate("UPDATE sys_metadata_status SET UpdateTime = DATEADD(MINUTE, -6, UpdateTime)");
        }
        assertNull(cache.getTables("c", "s", null, null));
    }

    @Test
    void objectLocksAreSharedPerScopeUntilTheLastClose() throws Exception {
        final Properties properties = properties();
        final MetadataCache a = open(properties, null);
        final MetadataCache b = open(properties, null);
        final Object lock = a.getObjectReadLock("c", "s", "t", "COLUMNS");
        // The read and write locks of one scope are the same object, and a second cache on the
        // same database shares it, while another table gets its own lock.
        assertSame(lock, a.getObjectWriteLock("c", "s", "t", "COLUMNS"));
        assertSame(lock, b.getObjectReadLock("c", "s", "t", "COLUMNS"));
        assertNotSame(lock, a.getObjectReadLock("c", "s", "u", "COLUMNS"));
        a.close();
        // A second close of a counts only once: b still holds the scope, so c gets the same lock.
        a.close();
        final MetadataCache c = open(properties, null);
        assertSame(lock, c.getObjectReadLock("c", "s", "t", "COLUMNS"));
        b.close();
        c.close();
        final MetadataCache d = open(properties, null);
        // Once b and c have closed too, no cache holds the scope, and d gets a new lock object.
        assertNotSame(lock, d.getObjectReadLock("c", "s", "t", "COLUMNS"));
        // The cache reports CacheTypes.METADATA as its type id.
        assertEquals(CacheTypes.METADATA, d.getCacheTypeId());
    }
}
