/*
 * Declares averaging of decimal strings into one string result.
 */
package NorriNor;

public interface Aggregator {
    String average(String[] decimals, String[] scale) throws ProviderException;
}
