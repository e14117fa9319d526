/*
 * Pools nothing: each acquire opens a new connection to the Connection URL, and the caller must
 * close it.
 */
package NorriNor;

public class ConnectionPool {
    private final ConnectionContext context;

    public ConnectionPool(ConnectionContext context) {
        this.context = context;
    }

    /**
     * An open connection to the provider's database.
     */
    public DbConnection acquire() throws Exception {
        final DbConnection con = context.createConnection(false);
        con.open();
        return con;
    }
}
