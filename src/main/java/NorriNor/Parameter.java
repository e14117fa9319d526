/*
 * Holds one value passed to a statement. The name and type are fixed at construction, and only the
 * value can change afterwards through setValue.
 */
package NorriNor;

/**
 * A named statement parameter; sqlType is a java.sql.Types code.
 */
public class Parameter {
    private final String name;
    private final int sqlType;
    private Object value;

    public Parameter(String name, int sqlType, Object value) {
        this.name = name;
        this.sqlType = sqlType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
