package NorriNor;

/**
 * For a provider that answers meta queries itself: the text goes unchanged.
 */
public class DirectMetaQueryTranslator implements MetaQueryTranslator {
    public DirectMetaQueryTranslator(Provider provider) {
    }

    @Override
    public String translate(String sql) {
        return sql;
    }
}
