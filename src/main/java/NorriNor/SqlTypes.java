package NorriNor;

public final class SqlTypes {
    private SqlTypes() {
    }

    /**
     * The SQL standard's default scale: 6 for TIMESTAMP, else 0.
     */
    public static int getDefaultScale(int jdbcType) {
        return jdbcType == 93 ? 6 : 0;
    }
}
