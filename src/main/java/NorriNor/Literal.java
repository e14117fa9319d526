/*
 * A constant SQL value, e.g. the fixed ObjectType written by inserts.
 */
package NorriNor;

public class Literal implements SqlElement {
    final String value;

    public Literal(String value) {
        this.value = value;
    }
}
