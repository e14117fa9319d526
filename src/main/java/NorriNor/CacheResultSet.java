package NorriNor;

public interface CacheResultSet {
    boolean next() throws Exception;

    /**
     * The value of the 0-based column, converted to the java.sql.Types code.
     */
    Object getValue(int index, int sqlType) throws Exception;
}
