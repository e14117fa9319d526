package NorriNor;

/**
 * Boolean settings of a provider, read from the connection property of the same name.
 */
public enum ProviderSetting {
    ExpandCatalogSchemas, SortTables
}
