package NorriNor;

public class ColumnDefinition implements SqlElement {
    public String name;
    public String dataType;
    public boolean nullable;
    /**
     * Null when the type takes no length.
     */
    public String length;
}
