/*
 * Marker type with no members, used only to group implementations.
 */
package NorriNor;

public interface ExecutionBatch {
}
