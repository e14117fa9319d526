/*
 * Null-tolerant string helpers: two nulls compare equal ignoring case, and null counts as empty.
 */
package NorriNor;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
