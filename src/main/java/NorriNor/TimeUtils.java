/*
 * Supplies the current wall-clock time as a JDBC Timestamp.
 */
package NorriNor;

import java.sql.Timestamp;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
}
