/*
 * Immutable name of catalog, schema and name, created only through a Builder. of() takes the parts
 * as given, while parse() reads text with NameParser and requires the whole text to be one name. A
 * Builder either keeps the parts as they are with build() or turns empty parts into null with
 * normalize(). getFullName() joins whichever parts are present.
 */
package NorriNor;

/**
 * A name of up to three parts: catalog, schema and name; each may be null.
 */
public class QualifiedName {
    private final String catalog;
    private final String schema;
    private final String name;

    /**
     * The constructor is private, so every instance comes from a Builder.
     */
    private QualifiedName(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * The non-empty parts joined by ".".
     */
    public String getFullName() {
        final StringBuilder buf = new StringBuilder();
        for (String part : new String[] {catalog, schema, name}) {
            if (!StringUtil.isNullOrEmpty(part)) {
                // A dot goes only between kept parts, so a skipped part leaves no empty segment:
                // catalog c, empty schema and name t give c.t.
                if (buf.length() > 0) {
                    buf.append('.');
                }
                buf.append(part);
            }
        }
        return buf.toString();
    }

    public static Builder of(String catalog, String schema, String name) {
        return new Builder(catalog, schema, name);
    }

    /**
     * Parses one to three dot-separated parts; bad text throws IllegalArgumentException.
     */
    public static Builder parse(String text) {
        final Tokenizer tokenizer = new Tokenizer(text);
        QualifiedName parsed;
        try {
            parsed = NameParser.parseQualifiedName(tokenizer, null);
        } catch (Exception ex) {
            // Tokenizer and parser errors become unchecked, with the original kept as the cause.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
        // Text after a complete name is rejected: for "a.b c" the parser stops on c, which is not
        // the end.
        if (!tokenizer.current().isEnd()) {
            throw new IllegalArgumentException("Invalid name: " + text);
        }
        // Returns a Builder rather than the name, so the caller chooses between build() and
        // normalize().
        return of(parsed.catalog, parsed.schema, parsed.name);
    }

    public static class Builder {
        private final String catalog;
        private final String schema;
        private final String name;

        private Builder(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        public QualifiedName build() {
            return new QualifiedName(catalog, schema, name);
        }

        /**
         * Like build(), but empty parts become null.
         */
        public QualifiedName normalize() {
            return new QualifiedName(emptyToNull(catalog), emptyToNull(schema), emptyToNull(name));
        }

        private static String emptyToNull(String part) {
            return StringUtil.isNullOrEmpty(part) ? null : part;
        }
    }
}
