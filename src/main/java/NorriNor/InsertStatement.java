/*
 * Parsed INSERT holding the target table and its value list. setTable also fills the inherited
 * short name.
 */
package NorriNor;

public class InsertStatement extends SqlStatement {
    SqlList<SqlElement> values;

    public InsertStatement(StatementKind kind) {
        super(kind);
    }

    public void setTable(QualifiedName table) {
        this.qualifiedName = table;
        this.name = table.getName();
    }

    public void setValues(SqlList<SqlElement> values) {
        this.values = values;
    }
}
