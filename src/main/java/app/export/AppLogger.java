/*
 * Sends a throwable and its stack trace to the shared app.export logger, at SEVERE for errors and
 * WARNING for exceptions.
 */
package app.export;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AppLogger - logs errors and exceptions with their stack traces.
 */
public final class AppLogger {

    private static final Logger LOGGER = Logger.getLogger("app.export");

    public static void logError(Throwable error) {
        // String.valueOf logs a null message as the text null.
        LOGGER.log(Level.SEVERE, String.valueOf(error.getMessage()), error);
    }

    public static void logException(Throwable exception) {
        LOGGER.log(Level.WARNING, String.valueOf(exception.getMessage()), exception);
    }

}
