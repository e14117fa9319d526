/*
 * Flags passed to table and view listing; each defaults to false.
 */
package NorriNor;

public class ListOptions {
    public boolean includeSystemObjects;
    public boolean expandCatalogSchemas;
    public boolean sortTables;
}
