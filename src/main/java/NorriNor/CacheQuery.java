package NorriNor;

/**
 * A statement on a cache table; it is prepared and run on each execute, even after close().
 */
public class CacheQuery {
    private final String sql;
    private final ParameterList parameters;
    private StatementHandle statement;
    private ResultCursor cursor;

    public CacheQuery(String sql, ParameterList parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    /**
     * The cursor of a SELECT, else null.
     */
    public ResultCursor execute(DbConnection con) throws Exception {
        close();
        statement = con.prepare(new StatementRequest(SqlText.parse(sql), 1, parameters));
        cursor = con.execute(statement, parameters, 0);
        return cursor;
    }

    public void close() throws Exception {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (statement != null) {
            statement.close();
            statement = null;
        }
    }
}
