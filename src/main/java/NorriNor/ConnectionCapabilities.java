/*
 * Records whether the JDBC connection reports support for transactions.
 */
package NorriNor;

public class ConnectionCapabilities {
    public final boolean supportsTransactions;

    public ConnectionCapabilities(boolean supportsTransactions) {
        this.supportsTransactions = supportsTransactions;
    }
}
