/*
 * Runs meta queries through SysCatalogLoader against a MemoryProvider filled with tables, a view,
 * foreign keys and a procedure. With meta queries off, the loader is expected to build asys_*
 * catalog tables from the provider's list calls once and answer every later query from them. With
 * meta queries on, it runs the text directly on the provider's database. Each query goes through a
 * new loader with the calls setProvider, setCommand, prepare and executeQuery, and a failed query
 * must leave no catalog table behind, so the next query rebuilds it.
 */
package NorriNor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SysCatalogLoaderTest {
    /**
     * Makes the name passed to MetadataCacheTest.h2 distinct for each provider, so providers built
     * in one run don't share a Connection setting.
     */
    private static final AtomicInteger databases = new AtomicInteger();

    /**
     * Sets the flag on the column and hands it back so the call can sit inline in an addTable
     * argument list.
     */
    private static ColumnInfo key(ColumnInfo column) {
        column.primaryKey = true;
        return column;
    }

    /**
     * Two tables in two schemas, a view, two foreign keys and a procedure whose INOUT parameter is
     * listed twice.
     */
    private static MemoryProvider provider(boolean metaQueries) throws Exception {
        final Properties properties = new Properties();
        properties.setProperty("Connection", MetadataCacheTest.h2("provider" + databases.incrementAndGet()));
        final MemoryProvider provider = new MemoryProvider(new DriverContext(properties), metaQueries);
        final ColumnInfo orderId = key(MetadataCacheTest.column("s1", "orders", "order_id", 1));
        // order_id is the only auto-increment column, which is why it alone shows IsDbGenerated 1.
        orderId.autoIncrement = true;
        final ColumnInfo customer = MetadataCacheTest.column("s1", "orders", "customer_id", 3);
        // This makes customer_id the only column with IsNullable 1.
        customer.nullable = true;
        provider.addTable(MetadataCacheTest.table("s1", "orders", "TABLE"), orderId,
                key(MetadataCacheTest.column("s1", "orders", "line", 2)), customer);
        final ColumnInfo id = key(MetadataCacheTest.column("s2", "customers", "id", 1));
        final ColumnInfo name = MetadataCacheTest.column("s2", "customers", "name", 2);
        // 12 is java.sql.Types.VARCHAR, which the catalog shows as varchar; the other columns keep
        // the helper's type, shown as int.
        name.dataType = 12;
        provider.addTable(MetadataCacheTest.table("s2", "customers", "TABLE"), id, name);
        final ColumnInfo viewOrderId = MetadataCacheTest.column("s1", "order_view", "order_id", 1);
        provider.addTable(MetadataCacheTest.table("s1", "order_view", "VIEW"), viewOrderId);
        // customer_id refers to id; asys_foreignkeys later shows id as ToColumnId and customer_id
        // as FromColumnId.
        provider.addForeignKey("fk_orders_customers", customer, id);
        provider.addForeignKey("fk_view_orders", viewOrderId, orderId);
        final ProcedureInfo procedure = new ProcedureInfo();
        procedure.catalogName = "c";
        procedure.schemaName = "s";
        procedure.name = "proc";
        // The two x entries differ only in their last argument and must merge into one INOUT row,
        // while y alone gives IN.
        provider.addProcedure(procedure, MetadataCacheTest.parameter("proc", "x", 1, 1),
                MetadataCacheTest.parameter("proc", "x", 1, 2), MetadataCacheTest.parameter("proc", "y", 2, 1));
        return provider;
    }

    /**
     * Reads every column of every row by index into lists, so expected rows can be compared with
     * List.of. Since each call makes a new loader, a catalog kept across queries must outlive any
     * one loader.
     */
    private static List<List<Object>> query(Provider provider, String sql, Parameter... parameters) throws Exception {
        final SysCatalogLoader loader = new SysCatalogLoader();
        loader.setProvider(provider);
        final ParameterList list = new ParameterList();
        list.addAll(Arrays.asList(parameters));
        loader.setCommand(new StatementRequest(SqlText.parse(sql), 1, list));
        loader.prepare();
        final ResultCursor cursor = loader.executeQuery();
        final List<List<Object>> rows = new ArrayList<List<Object>>();
        while (cursor.next()) {
            final List<Object> row = new ArrayList<Object>();
            for (int i = 0; i < cursor.getColumns().length; i++) {
                row.add(cursor.getValue(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    private static List<Object> row(Object... values) {
        return Arrays.asList(values);
    }

    @Test
    void catalogPathBuildsTheCatalogOnceAndAnswersFromIt() throws Exception {
        final MemoryProvider provider = provider(false);
        assertEquals(List.of(row("customers", "TABLE"), row("order_view", "VIEW"), row("orders", "TABLE")),
                query(provider, "SELECT TableName, TableType FROM asys_tables ORDER BY TableName"));
        // Ids are bracketed catalog, schema, table and column names. ParentId DESC puts orders
        // first because after "[c][s1][order" the s of orders sorts above the underscore of
        // order_view.
        assertEquals(List.of(row("[c][s1][orders][order_id]", "[c][s1][orders]", 1, 0, "int", 1),
                row("[c][s1][orders][line]", "[c][s1][orders]", 2, 0, "int", 0),
                row("[c][s1][orders][customer_id]", "[c][s1][orders]", 3, 1, "int", 0),
                row("[c][s1][order_view][order_id]", "[c][s1][order_view]", 1, 0, "int", 0)),
                query(provider, "SELECT Id, ParentId, Ordinal, IsNullable, DataType, IsDbGenerated FROM asys_tablecolumns "
                        + "WHERE SchemaName = @schema ORDER BY ParentId DESC, Ordinal", new Parameter("schema", 12, "s1")));
        // Only one column is named name, and only it was given type 12, so one varchar row is
        // expected.
        assertEquals(List.of(row("[c][s2][customers][name]", "varchar")),
                query(provider, "SELECT Id, DataType FROM asys_tablecolumns WHERE ColumnName = @column", new Parameter("column", 12, "name")));
        // Primary key names join pk, catalog, schema, table and a key column with underscores;
        // orders has two key columns yet one constraint, named after order_id.
        assertEquals(List.of(row("fk_orders_customers", "[c][s1][orders]", "FOREIGN KEY"),
                row("fk_view_orders", "[c][s1][order_view]", "FOREIGN KEY"),
                row("pk_c_s1_orders_order_id", "[c][s1][orders]", "PRIMARY KEY"),
                row("pk_c_s2_customers_id", "[c][s2][customers]", "PRIMARY KEY")),
                query(provider, "SELECT ConstraintName, TableName, ConstraintType FROM asys_constraints ORDER BY ConstraintName"));
        // LIMIT 2 keeps the two fk_ rows, which sort ahead of the pk_ ones.
        assertEquals(List.of(row("fk_orders_customers", "[c][s1][orders][customer_id]"),
                row("fk_view_orders", "[c][s1][order_view][order_id]")),
                query(provider, "SELECT ConstraintId, ColumnId FROM asys_constraintcolumns ORDER BY ConstraintId LIMIT 2"));
        // Each key has one column, so Ordinal is 0 for both.
        assertEquals(List.of(row("fk_orders_customers", "[c][s2][customers][id]", "[c][s1][orders][customer_id]", 0),
                row("fk_view_orders", "[c][s1][orders][order_id]", "[c][s1][order_view][order_id]", 0)),
                query(provider, "SELECT Id, ToColumnId, FromColumnId, Ordinal FROM asys_foreignkeys ORDER BY Id"));
        assertEquals(List.of(row("[c][s][proc]", "PROCEDURE")), query(provider, "SELECT Id, ProcedureType FROM asys_procedures"));
        assertEquals(List.of(row("[c][s][proc][x]", "x", "INOUT"), row("[c][s][proc][y]", "y", "IN")),
                query(provider, "SELECT Id, ParameterName, Direction FROM asys_procedureparameters ORDER BY ParameterName"));

        // The catalog was built at the first query, so a table added now is not seen and the count
        // stays 3.
        provider.addTable(MetadataCacheTest.table("s2", "late", "TABLE"));
        assertEquals(3, query(provider, "SELECT TableName FROM asys_tables").size());
    }

    @Test
    void directPathRunsTheQueryOnTheProvider() throws Exception {
        // With meta queries on, sys_foreignkeys is read straight from the provider's database,
        // where addForeignKey wrote its rows.
        final MemoryProvider provider = provider(true);
        assertEquals(List.of(row("fk_orders_customers"), row("fk_view_orders")),
                query(provider, "SELECT ForeignKeyName FROM sys_foreignkeys ORDER BY ForeignKeyName"));
    }

    @Test
    void refusesTextThatIsNoMetaQuery() throws Exception {
        final Exception ex = assertThrows(DriverException.class, () -> query(provider(false), "hello"));
        // Text that parses to no statement is refused before any catalog work, and its message
        // quotes the text.
        assertTrue(ex.getMessage().contains("The 'hello' is invalid meta query."));
    }

    @Test
    void aFailedQueryDropsTheCatalogSoTheNextBuildsItAgain() throws Exception {
        final MemoryProvider provider = provider(false);
        // Nope is no column of asys_tables, so the query fails after the catalog tables have been
        // built.
        assertThrows(Exception.class, () -> query(provider, "SELECT Nope FROM asys_tables"));
        final DbConnection con = provider.getConnectionManager().getPool().acquire();
        // Every catalog table must be gone after the failure, not just the one queried.
        for (String table : SysCatalogLoader.allTableNames) {
            assertFalse(Tables.exists(con, QualifiedName.parse(table).build()), table);
        }
        con.close();
        provider.addTable(MetadataCacheTest.table("s2", "late", "TABLE"));
        // The rebuilt catalog sees the late table: three rows from setup, counting the view, plus
        // one.
        assertEquals(4, query(provider, "SELECT TableName FROM asys_tables").size());
    }
}
