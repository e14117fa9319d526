/*
 * Builds DriverExceptions with filled-in placeholder messages, optionally chaining a cause. Every
 * exception made here gets code 0.
 */
package NorriNor;

public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static DriverException create(ErrorArea area, String message, Object... args) {
        return new DriverException(area, 0, format(message, args));
    }

    public static DriverException create(ErrorArea area, Throwable cause, String message, Object... args) {
        return ExceptionUtils.withCause(create(area, message, args), cause);
    }

    /**
     * Replaces {0}, {1}, ... with the arguments; unlike MessageFormat it leaves quotes alone.
     */
    private static String format(String message, Object[] args) {
        String result = message;
        // A null argument array leaves the message unchanged. For example, "Table {0} in {1}" with
        // ("T", null) gives "Table T in null", and a placeholder with no argument stays as
        // written.
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
