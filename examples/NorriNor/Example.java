/*
 * Walks through several parts of the driver in order, printing each result: parsing a CREATE
 * statement, averaging decimal strings, checking the root account, and then, against two in-memory
 * H2 databases named by the CacheConnection and Connection properties, storing, reading and
 * invalidating cached table and column metadata in MetadataCache. It ends by running meta queries
 * through SysCatalogLoader against two MemoryProvider instances, one built with false and one with
 * true, which the output labels as the catalog path and the direct path.
 */
package NorriNor;

import java.util.Arrays;
import java.util.Properties;

/**
 * Runs each job once on H2 in memory and MemoryProvider, printing what came back.
 */
public class Example {
    /**
     * Appended to both H2 URLs; DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its
     * last connection closes, so data written through one connection is seen by the next.
     */
    private static final String H2 = ";MODE=MySQL;DB_CLOSE_DELAY=-1;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

    public static void main(String[] args) throws Exception {
        // The cast holds only if the parser returns a CreateTableStatement for this text.
        final CreateTableStatement create = (CreateTableStatement) SqlText.parse("CREATE LOCAL VIEW IF EXISTS c.s.v1").getStatement();
        System.out.println("CREATE: type " + create.getTableType() + ", if exists " + create.isIfExists()
                + ", name " + create.qualifiedName.getFullName());

        final String[] decimals = {"2", "x", "4"};
        // The array mixes in the non-numeric "x" and null is passed as the scale, so the printout
        // shows how the averager treats both.
        System.out.println("average of " + Arrays.toString(decimals) + ": " + new DecimalAverager().average(decimals, null));

        final UserAccount root = new RootPrincipal();
        // Asks with two spellings of the same name, so the output shows whether the match ignores
        // case.
        System.out.println("root account: isUser(\"root\") " + root.isUser("root") + ", isUser(\"Root\") " + root.isUser("Root")
                + ", role " + root.getRole());

        final Properties properties = new Properties();
        properties.setProperty("CacheConnection", "jdbc:h2:mem:example_cache" + H2);
        properties.setProperty("Connection", "jdbc:h2:mem:example_source" + H2);
        final DriverContext context = new DriverContext(properties);

        final TableInfo table = new TableInfo();
        table.catalogName = "c";
        table.schemaName = "s";
        table.name = "orders";
        table.type = "TABLE";
        final ColumnInfo id = new ColumnInfo();
        id.catalogName = "c";
        id.schemaName = "s";
        id.tableName = "orders";
        id.name = "id";
        id.ordinal = 1;
        id.dataType = 4;
        id.primaryKey = true;

        final MetadataCache cache = new MetadataCache(context, null);
        // Must run before the cache is used, since it reads the connection properties out of the
        // DriverContext.
        cache.initialize();
        System.out.println("cached tables before put: " + Arrays.toString(cache.getTables("c", "s", null, null)));
        cache.putTables("c", "s", null, null, new TableInfo[] {table});
        cache.putColumns("c", "s", "orders", new ColumnInfo[] {id});
        System.out.println("cached tables: " + cache.getTables("c", "s", null, null)[0].getFullName()
                + ", columns: " + cache.getColumns("c", "s", "orders")[0].getName());
        cache.invalidate("c", "s", "orders", "TABLE", "COLUMNS");
        System.out.println("columns after invalidate: " + Arrays.toString(cache.getColumns("c", "s", "orders")));
        cache.close();

        final MemoryProvider catalogProvider = new MemoryProvider(context, false);
        catalogProvider.addTable(table, id);
        System.out.println("catalog path, asys_tablecolumns: " + metaQuery(catalogProvider, "SELECT Id, DataType FROM asys_tablecolumns"));

        final MemoryProvider directProvider = new MemoryProvider(context, true);
        final ColumnInfo customer = new ColumnInfo();
        customer.catalogName = "c";
        customer.schemaName = "s";
        customer.tableName = "orders";
        customer.name = "customer_id";
        directProvider.addForeignKey("fk_orders_customers", customer, id);
        System.out.println("direct path, sys_foreignkeys: " + metaQuery(directProvider, "SELECT ForeignKeyName, ColumnName FROM sys_foreignkeys"));
    }

    private static String metaQuery(Provider provider, String sql) throws Exception {
        final SysCatalogLoader loader = new SysCatalogLoader();
        loader.setProvider(provider);
        loader.setCommand(new StatementRequest(SqlText.parse(sql), 1));
        loader.prepare();
        final ResultCursor cursor = loader.executeQuery();
        final StringBuilder rows = new StringBuilder();
        while (cursor.next()) {
            rows.append(rows.length() > 0 ? ", " : "").append("[");
            for (int i = 0; i < cursor.getColumns().length; i++) {
                // Values are separated by spaces and rows by a comma, e.g. two rows of two columns
                // print as [1 4], [2 12].
                rows.append(i > 0 ? " " : "").append(cursor.getValue(i));
            }
            rows.append("]");
        }
        cursor.close();
        return rows.toString();
    }
}
