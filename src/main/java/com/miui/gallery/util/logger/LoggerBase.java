package com.miui.gallery.util.logger;

/**
 * The base of the gallery's static loggers: their messages are formatted here, with the printf patterns (%s, %d)
 * that the callers write, before they go to the logger.
 */
public class LoggerBase {
    protected LoggerBase() {
    }

    protected static String logFormat(String format, Object... args) {
        return DefaultLogger.format(format, args);
    }
}
