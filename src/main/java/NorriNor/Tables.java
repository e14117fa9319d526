package NorriNor;

public final class Tables {
    private Tables() {
    }

    /**
     * True when some column of the table can be read.
     */
    public static boolean exists(DbConnection con, QualifiedName table) throws Exception {
        return con.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null).length > 0;
    }
}
