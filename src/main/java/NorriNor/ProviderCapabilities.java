package NorriNor;

public class ProviderCapabilities {
    private final boolean metaQueries;

    public ProviderCapabilities(boolean metaQueries) {
        this.metaQueries = metaQueries;
    }

    /**
     * True when the provider answers meta queries itself.
     */
    public boolean supportsMetaQueries() {
        return metaQueries;
    }
}
