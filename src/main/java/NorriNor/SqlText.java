package NorriNor;

/**
 * A SQL text with the statement parsed from it and its command type.
 */
public class SqlText {
    private final String sql;
    private final SqlStatement statement;
    private final SqlCommandType commandType;

    public SqlText(String sql, SqlStatement statement, SqlCommandType commandType) {
        this.sql = sql;
        this.statement = statement;
        this.commandType = commandType;
    }

    public String getSql() {
        return sql;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public SqlCommandType getCommandType() {
        return commandType;
    }

    /**
     * The command type is the first word's, or null; the statement is null for text the parser
     * does not build or cannot parse. It never throws.
     */
    public static SqlText parse(String sql) {
        final Tokenizer tokenizer = new Tokenizer(sql);
        SqlCommandType commandType = null;
        for (SqlCommandType type : SqlCommandType.values()) {
            if (tokenizer.current().is(type.name())) {
                commandType = type;
            }
        }
        SqlStatement statement = null;
        try {
            if (commandType == SqlCommandType.SELECT) {
                statement = new SelectStatement(tokenizer, StatementKind.SELECT);
            } else if (commandType == SqlCommandType.CREATE) {
                statement = new CreateTableStatement(tokenizer, StatementKind.CREATE);
            }
        } catch (Exception ex) {
            statement = null;
        }
        return new SqlText(sql, statement, commandType);
    }
}
