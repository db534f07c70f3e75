/*
 * Writes plain info and warning messages, without a throwable, to the same app.export logger
 * AppLogger uses.
 */
package app.export;

import java.util.logging.Logger;

/**
 * MessageLog - logs plain messages.
 */
public final class MessageLog {

    private static final Logger LOGGER = Logger.getLogger("app.export");

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void warn(String message) {
        LOGGER.warning(message);
    }

}
