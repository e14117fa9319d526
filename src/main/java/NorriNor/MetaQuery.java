/*
 * Runs its query text against the provider. setProvider must be called before execute.
 */
package NorriNor;

/**
 * A meta query that the provider answers itself.
 */
public class MetaQuery {
    public SqlText sql;
    public int mode;
    private Provider provider;

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public ResultCursor execute(ParameterList parameters) throws Exception {
        // Each call opens a new runner whose pooled connection stays held by the returned cursor.
        return new QueryRunner().prepare(provider, mode, sql.getSql()).execute(parameters);
    }
}
