/*
 * Parsed table creation holding the target table and its column definitions. setTable also sets
 * the inherited short name.
 */
package NorriNor;

public class NewTableStatement extends SqlStatement {
    SqlList<ColumnDefinition> columns;

    public NewTableStatement(StatementKind kind) {
        super(kind);
    }

    public void setTable(QualifiedName table) {
        this.qualifiedName = table;
        this.name = table.getName();
    }

    public void setColumns(SqlList<ColumnDefinition> columns) {
        this.columns = columns;
    }
}
