/*
 * Subclasses pass a table name and column list; the protected helpers then build the SQL text for
 * CREATE, DELETE and SELECT as CacheQuery objects and an INSERT as a statement whose values come
 * from @pN parameters. Filter collects WHERE conditions together with named parameters @w0, @w1
 * and so on, which the query carries for binding at execution. read() turns the MetaData column of
 * a result back into objects through MetadataSerializer.
 */
package NorriNor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A table of the cache database. Selects filter by each non-null argument, order by the row
 * sequence and read the serialised MetaData column; with an expiry above 0 they skip rows whose
 * UpdateTime is older. Values are always parameters.
 */
public abstract class CacheTable {
    private final QualifiedName tableName;
    private final ColumnDefinition[] columns;
    /**
     * In milliseconds; 0 or less turns expiry off.
     */
    private long expireTime = 0L;

    protected CacheTable(QualifiedName tableName, ColumnDefinition... columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public QualifiedName getTableName() {
        return tableName;
    }

    public void setExpireTime(long ms) {
        this.expireTime = ms;
    }

    public CacheQuery createTableQuery() throws Exception {
        final NewTableStatement create = new NewTableStatement(null);
        create.setTable(tableName);
        final SqlList<ColumnDefinition> list = new SqlList<ColumnDefinition>();
        for (ColumnDefinition column : columns) {
            list.add(column);
        }
        create.setColumns(list);
        final SqlGenerator generator = SqlGenerator.create();
        generator.setStatement(create);
        // The SQL is generated once here; the statement needs no parameters.
        return new CacheQuery(generator.generate(), new ParameterList());
    }

    public CacheQuery createClearQuery() {
        return new CacheQuery("DELETE FROM " + sqlName(), new ParameterList());
    }

    protected CacheQuery createSelectQuery(String selectList, Filter filter, boolean ordered) {
        if (expireTime > 0) {
            // Rows count only if updated at or after now minus the expiry: with 60000 ms at time
            // T, rows from before T minus 60 s are skipped. 93 is java.sql.Types.TIMESTAMP. The
            // condition is added to the caller's filter, so that filter gains it once per call.
            filter.add("\"UpdateTime\" >= ", new Timestamp(System.currentTimeMillis() - expireTime), 93);
        }
        // With no conditions where() is empty and the select covers the whole table.
        return new CacheQuery("SELECT " + selectList + " FROM " + sqlName() + filter.where() + (ordered ? " ORDER BY \"RowSeq\"" : ""), filter.parameters);
    }

    protected CacheQuery createSelectQuery(Filter filter) {
        return createSelectQuery("\"MetaData\"", filter, true);
    }

    protected CacheQuery createDeleteQuery(Filter filter) {
        return new CacheQuery("DELETE FROM " + sqlName() + filter.where(), filter.parameters);
    }

    protected SqlStatement createInsertStatement(SqlElement... values) {
        final InsertStatement insert = new InsertStatement(null);
        insert.setTable(tableName);
        final SqlList<SqlElement> list = new SqlList<SqlElement>();
        for (SqlElement value : values) {
            list.add(value);
        }
        insert.setValues(list);
        return insert;
    }

    /**
     * Sets the column from the writer's parameter @pN.
     */
    protected static ColumnAssignment set(String column, int parameter) {
        // E.g. set("MetaData", 19) assigns @p19 to MetaData.
        return new ColumnAssignment(column, new ParameterReference("@p" + parameter));
    }

    protected static ColumnDefinition column(String name, String dataType, int length) {
        final ColumnDefinition def = new ColumnDefinition();
        def.name = name;
        def.dataType = dataType;
        def.nullable = true;
        // A length of 0 leaves length null, so the type is written without one; 255 becomes "255".
        if (length != 0) {
            def.length = length + "";
        }
        return def;
    }

    /**
     * The columns of a table whose rows belong to one named object of a schema.
     */
    protected static ColumnDefinition[] scopedColumns(String nameColumn) {
        return new ColumnDefinition[] {column("RowSeq", "INTEGER", 0), column("CatalogName", "VARCHAR", 255),
                column("SchemaName", "VARCHAR", 255), column(nameColumn, "VARCHAR", 255),
                column("MetaData", "VARCHAR", 0), column("UpdateTime", "TIMESTAMP", 0)};
    }

    protected static Filter scope(String catalog, String schema, String nameColumn, String name) {
        // Null arguments add no condition, so scope(null, null, col, null) matches every row.
        return new Filter().equal("CatalogName", catalog).equal("SchemaName", schema).equal(nameColumn, name);
    }

    /**
     * Reads the MetaData column of each row back into an info object.
     */
    protected static <T> T[] read(CacheResultSet rs, T[] empty) throws Exception {
        final MetadataSerializer serializer = new MetadataSerializer();
        final List<Object> rows = new ArrayList<Object>();
        while (rs.next()) {
            // Column 0 is read as java.sql.Types.VARCHAR (12), being the only column the MetaData
            // select returns.
            rows.add(serializer.deserialize((String) rs.getValue(0, 12)));
        }
        // The array type comes from the empty argument; an object of another type makes toArray
        // throw ArrayStoreException.
        return rows.toArray(empty);
    }

    private String sqlName() {
        return SqlGenerator.create().formatName(tableName);
    }

    /**
     * The conditions of a WHERE clause with their parameters.
     */
    protected static class Filter {
        private final StringBuilder conditions = new StringBuilder();
        final ParameterList parameters = new ParameterList();

        /**
         * column = value; a null value matches any.
         */
        Filter equal(String column, String value) {
            // 12 binds the value as VARCHAR.
            return value == null ? this : add("\"" + column + "\" = ", value, 12);
        }

        /**
         * column = value; a null value matches only null.
         */
        Filter exact(String column, String value) {
            if (value == null) {
                // IS NULL needs no parameter, so the parameter count stays the same.
                return condition("\"" + column + "\" IS NULL");
            }
            return equal(column, value);
        }

        /**
         * column IN (values); null values match any.
         */
        Filter in(String column, Collection<String> values) {
            if (values == null) {
                return this;
            }
            final StringBuilder list = new StringBuilder();
            for (String value : values) {
                list.append(list.length() > 0 ? ", " : "").append(parameter(value, 12));
            }
            return condition("\"" + column + "\" IN (" + list + ")");
        }

        Filter add(String test, Object value, int sqlType) {
            return condition(test + parameter(value, sqlType));
        }

        private String parameter(Object value, int sqlType) {
            // Names follow the current count, so each parameter of one filter gets a distinct
            // name: w0, w1, w2.
            final String name = "w" + parameters.size();
            parameters.add(new Parameter(name, sqlType, value));
            return "@" + name;
        }

        private Filter condition(String condition) {
            // The first condition opens with WHERE, later ones join with AND; e.g.
            // equal("A","x").equal("B","y") gives WHERE "A" = @w0 AND "B" = @w1.
            conditions.append(conditions.length() > 0 ? " AND " : " WHERE ").append(condition);
            return this;
        }

        String where() {
            return conditions.toString();
        }
    }
}
