package net.selsania.korona.pos.zvt;

import java.util.logging.Logger;

/**
 * Logging helpers.
 */
public final class LoggingUtils {

    private LoggingUtils() {
    }

    /**
     * The logger named after the class.
     */
    public static Logger getLogger(Class<?> clazz) {
        return Logger.getLogger(clazz.getName());
    }
}
