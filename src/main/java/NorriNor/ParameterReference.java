/*
 * A named placeholder in parsed SQL.
 */
package NorriNor;

public class ParameterReference implements SqlElement {
    /**
     * The name keeps its "@".
     */
    final String name;

    public ParameterReference(String name) {
        this.name = name;
    }
}
