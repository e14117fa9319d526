/*
 * Pairs parsed SQL text with an optional parameter list; the shorter constructors pass null for
 * the parameters and the batch.
 */
package NorriNor;

public class StatementRequest {
    private final SqlText query;
    private final ParameterList parameters;

    public StatementRequest(SqlText query, int mode) {
        this(query, mode, null, null);
    }

    public StatementRequest(SqlText query, int mode, ParameterList parameters) {
        this(query, mode, parameters, null);
    }

    public StatementRequest(SqlText query, int mode, ParameterList parameters, ExecutionBatch batch) {
        this.query = query;
        this.parameters = parameters;
    }

    public SqlText getQuery() {
        return query;
    }

    public ParameterList getParameters() {
        return parameters;
    }
}
