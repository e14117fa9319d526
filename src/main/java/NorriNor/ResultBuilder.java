/*
 * Wraps the columns and row vectors given to setData in a forward-only ResultCursor held in
 * memory.
 */
package NorriNor;

import java.util.Vector;

/**
 * Builds an in-memory result.
 */
public class ResultBuilder {
    private ColumnInfo[] columns;
    private Vector<Vector> rows;

    public ResultBuilder(Provider provider, SqlText query) {
    }

    public ResultBuilder setData(ColumnInfo[] columns, Vector<Vector> rows) {
        this.columns = columns;
        this.rows = rows;
        return this;
    }

    public ResultCursor build() {
        // Only the references are copied, so a later setData does not affect a cursor already
        // built, but the row vectors themselves are shared.
        final ColumnInfo[] resultColumns = columns;
        final Vector<Vector> resultRows = rows;
        return new ResultCursor() {
            // Starts before the first row, so next() must be called before getValue. With two
            // rows, next() returns true, true, then false.
            private int row = -1;

            @Override
            public ColumnInfo[] getColumns() {
                return resultColumns;
            }

            @Override
            public boolean next() {
                return ++row < resultRows.size();
            }

            @Override
            public Object getValue(int index) {
                return resultRows.get(row).get(index);
            }

            @Override
            public void close() {
            }
        };
    }
}
