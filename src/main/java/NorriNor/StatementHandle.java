package NorriNor;

import java.sql.PreparedStatement;
import java.util.List;

/**
 * A prepared statement and the names of its parameters, in the order of their "?".
 */
public class StatementHandle {
    final PreparedStatement statement;
    final List<String> parameterNames;
    boolean returnsRows;

    StatementHandle(PreparedStatement statement, List<String> parameterNames) {
        this.statement = statement;
        this.parameterNames = parameterNames;
    }

    public void setReturnsRows(boolean returnsRows) {
        this.returnsRows = returnsRows;
    }

    public void close() throws Exception {
        statement.close();
    }
}
