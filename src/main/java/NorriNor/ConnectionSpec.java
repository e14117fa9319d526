/*
 * Carries whether the connection compares names case-sensitively, as ColumnDictionary reads it.
 */
package NorriNor;

public class ConnectionSpec {
    private final boolean caseSensitive;

    public ConnectionSpec(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }
}
