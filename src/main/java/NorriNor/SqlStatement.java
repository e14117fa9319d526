/*
 * Base for parsed or built statements: it holds the statement kind and the target's qualified and
 * simple names, which subclasses fill in and copyFrom duplicates.
 */
package NorriNor;

public abstract class SqlStatement {
    protected String name;
    protected QualifiedName qualifiedName;
    private StatementKind kind;

    public SqlStatement(StatementKind kind) {
        this.kind = kind;
    }

    public StatementKind getKind() {
        return kind;
    }

    /**
     * Assigns the references, so the copy shares the same QualifiedName object.
     */
    protected void copyFrom(SqlStatement stmt) {
        this.kind = stmt.kind;
        this.name = stmt.name;
        this.qualifiedName = stmt.qualifiedName;
    }

    /**
     * Statements that only describe SQL have nothing to run.
     */
    public void execute(ExecutionBatch batch) throws Exception {
    }
}
