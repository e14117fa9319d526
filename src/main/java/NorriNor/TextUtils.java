/*
 * Small text helpers: null-tolerant emptiness and equality checks, and a throwable's stack trace
 * rendered into a string through a StringWriter.
 */
package NorriNor;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return StringUtil.isNullOrEmpty(text);
    }

    public static boolean safeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String getStackTrace(Throwable ex) {
        final StringWriter out = new StringWriter();
        ex.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
