/*
 * Keeps a status table recording which metadata scopes the cache holds: each row names a catalog,
 * schema, object, metadata type and metadata name, with a status and an update time. The select
 * and delete queries share one scope filter, and the insert query is rendered by SqlGenerator with
 * seven parameters bound here.
 */
package NorriNor;

import java.util.Arrays;
import java.util.List;

/**
 * One row per known scope: Status "F" when rows were stored, "E" when the list was empty. Its
 * queries match catalog, schema and object exactly, null to null.
 */
public class StatusTable extends CacheTable {
    public StatusTable(QualifiedName tableName) {
        super(tableName, column("CatalogName", "VARCHAR", 255), column("SchemaName", "VARCHAR", 255),
                column("ObjectName", "VARCHAR", 255), column("MetaType", "VARCHAR", 40),
                column("MetaName", "VARCHAR", 255), column("Status", "VARCHAR", 10),
                column("UpdateTime", "TIMESTAMP", 0));
    }

    public CacheQuery createSelectQuery(String catalog, String schema, String object, String metaType, String metaName) {
        // Reads only the Status column of the one row whose five keys all match.
        return createSelectQuery("\"Status\"", statusScope(catalog, schema, object, metaType).exact("MetaName", metaName), false);
    }

    public CacheQuery createDeleteQuery(String catalog, String schema, String object, String metaType, List<String> metaNames) {
        // Deletes the rows for several metadata names within one scope in a single query.
        return createDeleteQuery(statusScope(catalog, schema, object, metaType).in("MetaName", metaNames));
    }

    public CacheQuery createDeleteQuery(String catalog, String schema, String object, String metaType, String[] metaNames) {
        // The array form wraps the array as a list, so both overloads build the same filter.
        return createDeleteQuery(catalog, schema, object, metaType, Arrays.asList(metaNames));
    }

    public CacheQuery createInsertQuery(String catalog, String schema, String object, String metaType, String metaName, String status) throws Exception {
        final SqlGenerator generator = SqlGenerator.create();
        generator.setStatement(createInsertStatement(set("CatalogName", 0), set("SchemaName", 1), set("ObjectName", 2),
                set("MetaType", 3), set("MetaName", 4), set("Status", 5), set("UpdateTime", 6)));
        // Names p0 to p6 match the slot numbers given to set above, so each value lands in its
        // column; the six text values share one type code and the time uses another.
        final ParameterList parameters = new ParameterList(7);
        parameters.add(new Parameter("p0", 12, catalog));
        parameters.add(new Parameter("p1", 12, schema));
        parameters.add(new Parameter("p2", 12, object));
        parameters.add(new Parameter("p3", 12, metaType));
        parameters.add(new Parameter("p4", 12, metaName));
        parameters.add(new Parameter("p5", 12, status));
        // The update time is taken when the query is built, not when it runs.
        parameters.add(new Parameter("p6", 93, TimeUtils.now()));
        return new CacheQuery(generator.generate(), parameters);
    }

    /**
     * The four keys shared by select and delete; each caller adds MetaName, either as one exact
     * value or as an IN list.
     */
    private static Filter statusScope(String catalog, String schema, String object, String metaType) {
        return new Filter().exact("CatalogName", catalog).exact("SchemaName", schema).exact("ObjectName", object).exact("MetaType", metaType);
    }
}
