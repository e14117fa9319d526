package NorriNor;

import java.util.List;

public interface LockingConnection {
    int WRITE = 2;

    /**
     * Locks the tables, a list of QualifiedName, until the transaction ends.
     */
    void lockTables(List tables, int mode) throws Exception;

    void unlockTables() throws Exception;
}
