package NorriNor;

/**
 * Points a meta query at the catalog tables: each catalog table name in it, ignoring case, becomes
 * the name as the tables were created; every other character stays.
 */
public class CatalogMetaQueryTranslator implements MetaQueryTranslator {
    public CatalogMetaQueryTranslator(Provider provider) {
    }

    @Override
    public String translate(String sql) throws Exception {
        final StringBuilder result = new StringBuilder();
        final SqlGenerator generator = SqlGenerator.create();
        final Tokenizer tokenizer = new Tokenizer(sql);
        int copied = 0;
        for (Token t = tokenizer.current(); !t.isEnd(); t = tokenizer.next()) {
            for (String tableName : SysCatalogLoader.allTableNames) {
                if (t.is(tableName)) {
                    result.append(sql, copied, t.getStart()).append(generator.formatName(QualifiedName.parse(tableName).build()));
                    copied = t.getEnd();
                }
            }
        }
        return result.append(sql.substring(copied)).toString();
    }
}
