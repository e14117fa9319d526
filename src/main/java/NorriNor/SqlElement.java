/*
 * An empty marker interface that adds no methods or behavior.
 */
package NorriNor;

public interface SqlElement {
}
