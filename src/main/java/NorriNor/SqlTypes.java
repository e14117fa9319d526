package NorriNor;

import java.sql.Types;

public final class SqlTypes {
    private SqlTypes() {
    }

    /**
     * The SQL standard's default scale: 6 for TIMESTAMP, else 0.
     */
    public static int getDefaultScale(int jdbcType) {
        return jdbcType == Types.TIMESTAMP ? 6 : 0;
    }
}
