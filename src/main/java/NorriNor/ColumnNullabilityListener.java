/*
 * Listener that receives nullable flags for a range of column ordinals.
 */
package NorriNor;

public interface ColumnNullabilityListener extends Listener {
    void setNullableFlags(int fromOrdinal, int toOrdinal, boolean[] nullableFlags);
}
