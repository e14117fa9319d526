/*
 * Holds one shared zero-length byte array for reuse.
 */
package NorriNor;

class EmptyBytes {
   public static final byte[] EMPTY = new byte[0];
}
