/*
 * Rewrites meta query text into text the provider can run.
 */
package NorriNor;

public interface MetaQueryTranslator {
    String translate(String sql) throws Exception;
}
