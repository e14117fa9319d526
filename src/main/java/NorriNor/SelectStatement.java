/*
 * Parses just enough of a SELECT to learn the table it reads from, and stores that table's
 * qualified and simple names in the fields it inherits.
 */
package NorriNor;

public class SelectStatement extends SqlStatement {
    /**
     * Skips the select list to the FROM outside parentheses and reads the table name after it.
     */
    public SelectStatement(Tokenizer tokenizer, StatementKind kind) throws Exception {
        super(kind);
        int depth = 0;
        Token t = tokenizer.current();
        // Depth counts open parentheses, so a FROM inside a parenthesised subquery is passed over
        // and only a top-level FROM ends the loop.
        while (depth > 0 || !t.is("FROM")) {
            if (t.isEnd()) {
                throw tokenizer.error("Expected FROM but statement ended prematurely.");
            }
            if ("(".equals(t.getText())) {
                depth++;
            } else if (")".equals(t.getText())) {
                depth--;
            }
            t = tokenizer.next();
        }
        // Steps past FROM so the name parser starts on the table name.
        tokenizer.next();
        this.qualifiedName = NameParser.parseQualifiedName(tokenizer, kind);
        this.name = this.qualifiedName.getName();
    }
}
