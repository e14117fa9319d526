package NorriNor;

public final class CachePolicy {
    private CachePolicy() {
    }

    /**
     * True when the kind is listed, comma-separated and ignoring case, in CacheGlobalMetadata:
     * one status then covers every catalog, schema and object.
     */
    public static boolean isGlobal(ConnectionContext context, String kind) {
        final String kinds = context.getProperty("CacheGlobalMetadata");
        if (kinds != null) {
            for (String listed : kinds.split(",")) {
                if (listed.trim().equalsIgnoreCase(kind)) {
                    return true;
                }
            }
        }
        return false;
    }
}
