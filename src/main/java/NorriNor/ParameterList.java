/*
 * Ordered list of statement parameters that can be looked up by name as well as by index.
 */
package NorriNor;

import java.util.ArrayList;

public class ParameterList extends ArrayList<Parameter> {
    public ParameterList() {
    }

    public ParameterList(int capacity) {
        super(capacity);
    }

    /**
     * The parameter of that name, or null.
     */
    public Parameter get(String name) {
        for (Parameter parameter : this) {
            // Linear scan with an exact, case-sensitive match; with duplicate names the first one
            // wins.
            if (parameter.getName().equals(name)) {
                return parameter;
            }
        }
        return null;
    }
}
