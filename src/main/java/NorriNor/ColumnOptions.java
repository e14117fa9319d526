/*
 * Flags choosing which extra details a column listing includes.
 */
package NorriNor;

public class ColumnOptions {
    public boolean includeKeys;
    public boolean includeHidden;
    public boolean includeTypes;
    public boolean showApiCallColumn;
}
