package NorriNor;

/**
 * One token of a SQL text, with its start and end offsets in that text.
 */
public class Token {
    public enum Kind {
        WORD, QUOTED_IDENTIFIER, STRING, NUMBER, PARAMETER, SYMBOL, END
    }

    private final Kind kind;
    private final String text;
    private final int start;
    private final int end;

    public Token(Kind kind, String text, int start, int end) {
        this.kind = kind;
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * The token as written, quotes included.
     */
    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * True for a word equal to the keyword, ignoring case.
     */
    public boolean is(String keyword) {
        return kind == Kind.WORD && text.equalsIgnoreCase(keyword);
    }

    public boolean isEnd() {
        return kind == Kind.END;
    }
}
