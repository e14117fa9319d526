/*
 * Converts between BigDecimal and text. Parsing returns the caller's default instead of throwing,
 * and formatting writes plain digits with no exponent.
 */
package NorriNor;

import java.math.BigDecimal;

public final class DecimalUtil {
    private DecimalUtil() {
    }

    /**
     * Returns defaultValue for null or unparseable text.
     */
    public static BigDecimal parse(String text, BigDecimal defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static String format(BigDecimal value) {
        return value.toPlainString();
    }
}
