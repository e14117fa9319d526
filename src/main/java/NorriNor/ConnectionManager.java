/*
 * Owns the single ConnectionPool built from the context and hands it out.
 */
package NorriNor;

public class ConnectionManager {
    private final ConnectionPool pool;

    public ConnectionManager(ConnectionContext context) {
        this.pool = new ConnectionPool(context);
    }

    public ConnectionPool getPool() {
        return pool;
    }
}
