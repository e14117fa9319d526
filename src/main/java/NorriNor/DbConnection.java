/*
 * Wraps a JDBC connection to one URL. open() must run first, since every other call uses the
 * connection it creates. prepare() rewrites each @name into ? and records the names in order;
 * execute() then binds a ParameterList by those names and either returns a cursor or runs an
 * update. Batches are queued as SQL text with copied parameters, and executeBatch() replays them
 * one at a time through prepare and execute. Table locking uses SELECT ... FOR UPDATE inside the
 * current transaction.
 */
package NorriNor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * One JDBC connection; statements name their parameters as @name.
 */
public class DbConnection implements MetadataSource, BatchExecutor, LockingConnection {
    private final String url;
    /**
     * Null until open().
     */
    private Connection connection;
    /**
     * 0 means no limit for JDBC.
     */
    private int timeout = 0;
    /**
     * batchSql and batchParameters grow together, so index i of each belongs to the same queued
     * statement.
     */
    private final List<String> batchSql = new ArrayList<String>();
    private final List<ParameterList> batchParameters = new ArrayList<ParameterList>();

    public DbConnection(String url) {
        this.url = url;
    }

    public void open() throws Exception {
        connection = DriverManager.getConnection(url);
    }

    public void close() throws Exception {
        connection.close();
    }

    /**
     * The query timeout, in seconds, of the statements prepared from now on.
     */
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public ConnectionCapabilities getCapabilities() throws Exception {
        // Asks the database metadata on each call.
        return new ConnectionCapabilities(connection.getMetaData().supportsTransactions());
    }

    public void setAutoCommit(boolean autoCommit) throws Exception {
        connection.setAutoCommit(autoCommit);
    }

    public void commit() throws Exception {
        connection.commit();
    }

    public void rollback() throws Exception {
        connection.rollback();
    }

    /**
     * Turns each @name token into "?"; the handle returns rows for a SELECT.
     */
    public StatementHandle prepare(StatementRequest request) throws Exception {
        final String sql = request.getQuery().getSql();
        final StringBuilder jdbcSql = new StringBuilder();
        final List<String> names = new ArrayList<String>();
        final Tokenizer tokenizer = new Tokenizer(sql);
        int copied = 0;
        for (Token t = tokenizer.current(); !t.isEnd(); t = tokenizer.next()) {
            if (t.getKind() == Token.Kind.PARAMETER) {
                jdbcSql.append(sql, copied, t.getStart()).append('?');
                // substring(1) drops the @; e.g. "a = @w0 AND b = @w1" becomes "a = ? AND b = ?"
                // with names [w0, w1]. A name used twice is recorded twice, so both places get the
                // value.
                names.add(t.getText().substring(1));
                copied = t.getEnd();
            }
        }
        // Copies the text after the last parameter, or all of it if there is none.
        jdbcSql.append(sql.substring(copied));
        final PreparedStatement statement = connection.prepareStatement(jdbcSql.toString());
        // The timeout is fixed at preparation; a later setTimeout does not change this handle.
        statement.setQueryTimeout(timeout);
        final StatementHandle handle = new StatementHandle(statement, names);
        // Only SELECT yields rows; every other command runs through executeUpdate.
        handle.setReturnsRows(request.getQuery().getCommandType() == SqlCommandType.SELECT);
        return handle;
    }

    /**
     * Binds each @name from the list by name and runs the statement; maxRows 0 reads all rows.
     * Returns a cursor when the handle returns rows, else null.
     */
    public ResultCursor execute(StatementHandle handle, ParameterList parameters, int maxRows) throws Exception {
        final PreparedStatement statement = handle.statement;
        for (int i = 0; i < handle.parameterNames.size(); i++) {
            final Parameter parameter = parameters == null ? null : parameters.get(handle.parameterNames.get(i));
            if (parameter == null) {
                // When the list is null or yields no Parameter for the name, that placeholder
                // stays unbound.
                continue;
            }
            if (parameter.getValue() == null) {
                statement.setNull(i + 1, parameter.getType());
            } else {
                // Binds with the parameter's java.sql.Types code, as setNull does for null values.
                statement.setObject(i + 1, parameter.getValue(), parameter.getType());
            }
        }
        // 0 means no row limit for JDBC.
        statement.setMaxRows(maxRows);
        if (handle.returnsRows) {
            // The cursor owns only the result set; the statement stays open until the handle is
            // closed.
            return new Cursor(statement.executeQuery());
        }
        statement.executeUpdate();
        return null;
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        final DatabaseMetaData metaData = connection.getMetaData();
        // try-with-resources closes the metadata result even on failure.
        try (ResultSet rs = metaData.getColumns(catalog, schema, table, column)) {
            while (rs.next()) {
                final ColumnInfo info = new ColumnInfo();
                info.catalogName = rs.getString("TABLE_CAT");
                info.schemaName = rs.getString("TABLE_SCHEM");
                info.tableName = rs.getString("TABLE_NAME");
                info.name = rs.getString("COLUMN_NAME");
                info.dataType = rs.getInt("DATA_TYPE");
                info.ordinal = rs.getInt("ORDINAL_POSITION");
                // columnNullableUnknown also counts as nullable.
                info.nullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
                // Only "YES" sets it; "NO" or an empty value leaves it false.
                info.autoIncrement = "YES".equals(rs.getString("IS_AUTOINCREMENT"));
                columns.add(info);
            }
        }
        return columns.toArray(new ColumnInfo[0]);
    }

    @Override
    public void addBatch(String sql, SqlStatement statement, ParameterList parameters) throws Exception {
        if (sql == null) {
            final SqlGenerator generator = SqlGenerator.create();
            generator.setStatement(statement);
            // With no SQL text, the statement is rendered through SqlGenerator.
            sql = generator.generate();
        }
        // Callers rebind the same Parameter objects for each row, so the values are copied now.
        final ParameterList copy = new ParameterList(parameters.size());
        for (Parameter parameter : parameters) {
            copy.add(new Parameter(parameter.getName(), parameter.getType(), parameter.getValue()));
        }
        batchSql.add(sql);
        batchParameters.add(copy);
    }

    @Override
    public void executeBatch() throws Exception {
        // Each queued entry is prepared, run and closed in turn, not as a JDBC batch; an exception
        // stops the loop, and the queue stays filled until clearBatch().
        for (int i = 0; i < batchSql.size(); i++) {
            final StatementHandle handle = prepare(new StatementRequest(SqlText.parse(batchSql.get(i)), 1));
            try {
                execute(handle, batchParameters.get(i), 0);
            } finally {
                // Closes the handle whether or not the execution threw.
                handle.close();
            }
        }
    }

    @Override
    public void clearBatch() {
        batchSql.clear();
        batchParameters.clear();
    }

    /**
     * With WRITE, selects every row of each table FOR UPDATE; the locks end with the transaction.
     */
    @Override
    public void lockTables(List tables, int mode) throws Exception {
        // Any mode but WRITE takes no locks.
        if (mode != WRITE) {
            return;
        }
        final SqlGenerator generator = SqlGenerator.create();
        try (Statement statement = connection.createStatement()) {
            for (Object table : tables) {
                // Each element must be a QualifiedName. The result is closed at once; the row
                // locks stay with the transaction, so they outlast this call only when auto-commit
                // is off.
                statement.executeQuery("SELECT * FROM " + generator.formatName((QualifiedName) table) + " FOR UPDATE").close();
            }
        }
    }

    /**
     * The locks end with the transaction, so there is nothing to release.
     */
    @Override
    public void unlockTables() {
    }

    /**
     * A cursor over a JDBC result.
     */
    private static class Cursor extends ResultCursor {
        private final ResultSet rs;

        Cursor(ResultSet rs) {
            this.rs = rs;
        }

        @Override
        public ColumnInfo[] getColumns() throws Exception {
            final ResultSetMetaData metaData = rs.getMetaData();
            final ColumnInfo[] columns = new ColumnInfo[metaData.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = new ColumnInfo();
                // The label, so a column alias shows instead of the underlying name.
                columns[i].name = metaData.getColumnLabel(i + 1);
                columns[i].dataType = metaData.getColumnType(i + 1);
                columns[i].ordinal = i + 1;
            }
            return columns;
        }

        @Override
        public boolean next() throws Exception {
            return rs.next();
        }

        @Override
        public Object getValue(int index) throws Exception {
            // Indexes are 0-based here and 1-based in JDBC: getValue(0) reads column 1.
            return rs.getObject(index + 1);
        }

        @Override
        public void close() throws Exception {
            // Closes only the result set; the statement belongs to the StatementHandle.
            rs.close();
        }
    }
}
