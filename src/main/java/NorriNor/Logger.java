package NorriNor;

import java.util.logging.Level;

/**
 * Logs through java.util.logging: level 1 is an error, 2 a warning, anything else information.
 */
public class Logger {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("NorriNor");

    public void log(int level, LogComponent component, String message) {
        LOG.log(level == 1 ? Level.SEVERE : level == 2 ? Level.WARNING : Level.INFO, component + ": " + message);
    }
}
