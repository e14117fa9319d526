/*
 * Pairs a column with the SQL element assigned to it in a generated INSERT.
 */
package NorriNor;

public class ColumnAssignment implements SqlElement {
    final String column;
    final SqlElement value;

    public ColumnAssignment(String column, SqlElement value) {
        this.column = column;
        this.value = value;
    }
}
