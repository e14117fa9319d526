/*
 * Reads a dotted name of up to three parts and unquotes any quoted parts. The tokenizer is left on
 * the first token after the name.
 */
package NorriNor;

import java.util.ArrayList;
import java.util.List;

public final class NameParser {
    private NameParser() {
    }

    /**
     * Reads one to three parts separated by ".": name, schema.name or catalog.schema.name.
     */
    public static QualifiedName parseQualifiedName(Tokenizer t, StatementKind kind) throws Exception {
        final List<String> parts = new ArrayList<String>();
        while (true) {
            final Token token = t.current();
            if (token.getKind() == Token.Kind.WORD) {
                parts.add(token.getText());
            } else if (token.getKind() == Token.Kind.QUOTED_IDENTIFIER) {
                final String text = token.getText();
                // A bracketed part closes with ']'; any other quote character closes with itself.
                final char close = text.charAt(0) == '[' ? ']' : text.charAt(0);
                // Strips the outer quotes and turns each doubled closing quote into one, e.g.
                // [a]]b] becomes a]b.
                parts.add(text.substring(1, text.length() - 1).replace("" + close + close, "" + close));
            } else {
                throw t.error("Expected a name but found " + (token.isEnd() ? "end of statement" : token.getText()));
            }
            if (parts.size() > 3) {
                throw t.error("A name has at most three parts.");
            }
            if (!".".equals(t.next().getText())) {
                break;
            }
            t.next();
        }
        final int n = parts.size();
        // Parts fill from the right, so a.b gives catalog null, schema a and name b.
        return QualifiedName.of(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1)).build();
    }
}
