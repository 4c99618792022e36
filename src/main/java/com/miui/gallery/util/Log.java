/*
 * Passes each log call, with its tag, message and arguments or its throwable, unchanged to
 * DefaultLogger at the same level: verbose, debug, info, warn or error. It keeps no state and does
 * no filtering of its own.
 */
package com.miui.gallery.util;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The util package's log front: the same levels as {@link DefaultLogger}, which does the work.
 */
public class Log {
    public static void v(String tag, String msg, Object... args) {
        DefaultLogger.v(tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        DefaultLogger.d(tag, msg, args);
    }

    public static void d(String tag, Throwable t) {
        DefaultLogger.d(tag, t);
    }

    public static void i(String tag, String msg, Object... args) {
        DefaultLogger.i(tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        DefaultLogger.w(tag, msg, args);
    }

    public static void w(String tag, Throwable t) {
        DefaultLogger.w(tag, t);
    }

    public static void e(String tag, String msg, Object... args) {
        DefaultLogger.e(tag, msg, args);
    }

    public static void e(String tag, Throwable t) {
        DefaultLogger.e(tag, t);
    }
}
