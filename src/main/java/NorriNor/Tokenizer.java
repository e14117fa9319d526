/*
 * Scans SQL text from left to right into Token objects and keeps one current token, which
 * statement parsers inspect with current and consume with next or expect. Whitespace is skipped;
 * quoted identifiers, strings, @ parameters, numbers and words are each read as one token; any
 * other character becomes a one-character symbol. At the end of the text it keeps producing END
 * tokens with empty text, so scanning loops must test isEnd to stop.
 */
package NorriNor;

/**
 * Splits SQL text into tokens; it is positioned on the first token when built.
 */
public class Tokenizer {
    private final String sql;
    private int position = 0;
    private Token current;

    public Tokenizer(String sql) {
        this.sql = sql;
        // Reads the first token at once, so current never returns null.
        next();
    }

    public Token current() {
        return current;
    }

    public Token next() {
        while (position < sql.length() && Character.isWhitespace(sql.charAt(position))) {
            position++;
        }
        final int start = position;
        if (position >= sql.length()) {
            // Repeated calls at the end make new END tokens at the same offset and never throw.
            current = new Token(Token.Kind.END, "", start, start);
            return current;
        }
        final char c = sql.charAt(position);
        Token.Kind kind;
        // Double quotes, backticks and square brackets all start a quoted identifier, and a
        // bracket is closed by ] rather than by another [.
        if (c == '"' || c == '`') {
            kind = Token.Kind.QUOTED_IDENTIFIER;
            skipQuoted(c);
        } else if (c == '[') {
            kind = Token.Kind.QUOTED_IDENTIFIER;
            skipQuoted(']');
        } else if (c == '\'') {
            kind = Token.Kind.STRING;
            skipQuoted('\'');
        } else if (c == '@' && position + 1 < sql.length() && isWordChar(sql.charAt(position + 1))) {
            // An @ is a parameter only when a word character follows it; a lone @ falls through to
            // a one-character symbol.
            kind = Token.Kind.PARAMETER;
            position++;
            skipWord();
        } else if (Character.isDigit(c)) {
            kind = Token.Kind.NUMBER;
            // Digits and dots are taken together, so 1.2.3 is one NUMBER token, while a leading
            // dot becomes a symbol.
            while (position < sql.length() && (Character.isDigit(sql.charAt(position)) || sql.charAt(position) == '.')) {
                position++;
            }
        } else if (isWordChar(c)) {
            kind = Token.Kind.WORD;
            skipWord();
        } else {
            kind = Token.Kind.SYMBOL;
            position++;
        }
        current = new Token(kind, sql.substring(start, position), start, position);
        return current;
    }

    /**
     * Advances past the keyword, or throws when the current token is another one.
     */
    public void expect(String keyword) throws Exception {
        if (!current.is(keyword)) {
            throw error("Expected " + keyword + " but found " + (current.isEnd() ? "end of statement" : current.getText()));
        }
        next();
    }

    public Exception error(String message) {
        return ErrorFactory.create(ErrorArea.STMT, message);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private void skipWord() {
        while (position < sql.length() && isWordChar(sql.charAt(position))) {
            position++;
        }
    }

    // A doubled closing quote stands for itself; an unclosed quote runs to the end of the text.
    private void skipQuoted(char close) {
        position++;
        while (position < sql.length()) {
            if (sql.charAt(position++) == close) {
                // For example, 'it''s' is read as one STRING token whose text keeps all its quotes
                // as written.
                if (position < sql.length() && sql.charAt(position) == close) {
                    position++;
                } else {
                    return;
                }
            }
        }
    }
}
