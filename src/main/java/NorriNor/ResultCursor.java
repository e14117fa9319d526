/*
 * An abstract row cursor: subclasses supply the columns, row advance, raw 0-based values and
 * closing, while the typed read below converts each raw value to a requested java.sql.Types code.
 */
package NorriNor;

import java.sql.Types;

public abstract class ResultCursor implements CacheResultSet {
    public abstract ColumnInfo[] getColumns() throws Exception;

    @Override
    public abstract boolean next() throws Exception;

    /**
     * The value of the 0-based column as read.
     */
    public abstract Object getValue(int index) throws Exception;

    public abstract void close() throws Exception;

    @Override
    public Object getValue(int index, int sqlType) throws Exception {
        final Object value = getValue(index);
        if (value == null) {
            return null;
        }
        // Only VARCHAR, INTEGER and BOOLEAN are converted: a Long 7 read as INTEGER becomes
        // Integer 7, the text "7" is parsed to 7, and any other type code returns the raw value.
        switch (sqlType) {
        case Types.VARCHAR:
            return value.toString();
        case Types.INTEGER:
            return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString());
        case Types.BOOLEAN:
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        default:
            return value;
        }
    }
}
