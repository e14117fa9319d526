package NorriNor;

/**
 * A meta query: the command to run and the provider it runs against.
 */
public abstract class MetaQueryStatement {
    protected Provider provider;
    protected StatementRequest command;
    protected StatementHandle statement;
    protected ParameterList queryParameters;

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public void setCommand(StatementRequest command) {
        this.command = command;
    }

    /**
     * Takes the parameters of the command; an empty list when it has none.
     */
    public void prepare() throws Exception {
        this.queryParameters = command.getParameters() != null ? command.getParameters() : new ParameterList();
    }

    public abstract ResultCursor executeQuery() throws Exception;
}
