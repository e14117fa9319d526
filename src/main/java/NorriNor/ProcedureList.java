/*
 * List of routines with index-based accessors for each name part; an index out of range throws
 * IndexOutOfBoundsException.
 */
package NorriNor;

import java.util.ArrayList;

public class ProcedureList extends ArrayList<ProcedureInfo> {
    public String getCatalog(int i) {
        return get(i).getCatalogName();
    }

    public String getSchema(int i) {
        return get(i).getSchemaName();
    }

    public String getName(int i) {
        return get(i).getName();
    }
}
