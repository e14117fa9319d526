/*
 * List of routine parameters whose index-based accessors read each field from the SpParameterInfo
 * at that position.
 */
package NorriNor;

import java.util.ArrayList;

public class ProcedureParameters extends ArrayList<SpParameterInfo> {
    /**
     * [catalog][schema][procedure][parameter], empty parts skipped.
     */
    public String getId(int i) {
        final StringBuilder id = new StringBuilder();
        // Catalog null, schema dbo, procedure p and parameter x give [dbo][p][x]. Parts are not
        // escaped, so a ']' inside a part is copied as is.
        for (String part : new String[] {getCatalog(i), getSchema(i), getProcedureName(i), getParameterName(i)}) {
            if (!StringUtil.isNullOrEmpty(part)) {
                id.append('[').append(part).append(']');
            }
        }
        return id.toString();
    }

    /**
     * 1 is IN.
     */
    public int getDirection(int i) {
        // Returns the column type field unchanged; no mapping happens here.
        return get(i).getColumnType();
    }

    public String getCatalog(int i) {
        return get(i).getCatalogName();
    }

    public String getSchema(int i) {
        return get(i).getSchemaName();
    }

    public String getProcedureName(int i) {
        return get(i).getProcedureName();
    }

    public String getParameterName(int i) {
        return get(i).getName();
    }

    public int getOrdinal(int i) {
        return get(i).getOrdinal();
    }

    public int getDataType(int i) {
        return get(i).getDataType();
    }
}
