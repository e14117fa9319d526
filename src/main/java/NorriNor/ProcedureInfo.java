/*
 * Serializable description of one stored routine, cached and read back for procedures and
 * functions alike.
 */
package NorriNor;

import java.io.Serializable;

public class ProcedureInfo implements Serializable {
    public String catalogName;
    public String schemaName;
    public String name;
    public String remarks;

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Null or empty parts are skipped, so a null catalog, schema dbo and name p give dbo.p.
     */
    public String getFullName() {
        return QualifiedName.of(catalogName, schemaName, name).build().getFullName();
    }
}
