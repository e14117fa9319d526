/*
 * A serializable record with public fields describing one procedure or function parameter: its
 * owner names, name, direction, type codes, size, nullability and default, each exposed by a
 * getter.
 */
package NorriNor;

import java.io.Serializable;

public class SpParameterInfo implements Serializable {
    /**
     * Position of the parameter; the cache tests number a procedure's parameters from 1.
     */
    public int ordinal;
    public String catalogName;
    public String schemaName;
    public String procedureName;
    public String name;
    public String typeName;
    /**
     * The direction: 1 is IN.
     */
    public int columnType;
    /**
     * A second type code kept apart from dataType, so both can be stored for one parameter.
     */
    public int odbcDataType;
    /**
     * A java.sql.Types code.
     */
    public int dataType;
    public int precision;
    public int scale;
    public boolean hasDefault;
    public boolean nullable;
    public String description;
    public String defaultValue;

    public int getOrdinal() {
        return ordinal;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the direction code described on the field, not a data type.
     */
    public int getColumnType() {
        return columnType;
    }

    public int getOdbcDataType() {
        return odbcDataType;
    }

    public int getDataType() {
        return dataType;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean hasDefault() {
        return hasDefault;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
