package NorriNor;

/**
 * Runs one query on a connection of the provider's pool; the connection stays open for the cursor.
 */
public class QueryRunner {
    private DbConnection con;
    private StatementHandle statement;

    public QueryRunner prepare(Provider provider, int mode, String sql) throws Exception {
        this.con = provider.getConnectionManager().getPool().acquire();
        this.statement = con.prepare(new StatementRequest(SqlText.parse(sql), mode));
        return this;
    }

    public ResultCursor execute(ParameterList parameters) throws Exception {
        return con.execute(statement, parameters, 0);
    }
}
