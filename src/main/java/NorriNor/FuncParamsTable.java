package NorriNor;

/**
 * Parameters of functions, in a table of their own.
 */
public class FuncParamsTable extends SpParamsTable {
    public FuncParamsTable(QualifiedName tableName) {
        super(tableName);
    }
}
