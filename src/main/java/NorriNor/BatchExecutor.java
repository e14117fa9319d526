package NorriNor;

public interface BatchExecutor {
    /**
     * Queues the statement with a copy of the parameter values; a null sql is generated from the
     * statement.
     */
    void addBatch(String sql, SqlStatement statement, ParameterList parameters) throws Exception;

    void executeBatch() throws Exception;

    void clearBatch();
}
