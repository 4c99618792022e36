/*
 * Sends the search code's debug, info, warning and error logs to DefaultLogger, with each caller's
 * tag prefixed by "Search_" so that the search entries share one tag family; the message, format
 * arguments and throwable are passed straight on.
 */
package com.miui.gallery.search.utils;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The search part's log, written through the gallery's logger under a "Search_" tag.
 */
public class SearchLog {
    private static final String PREFIX = "Search_";

    /**
     * For example, "Parser" becomes "Search_Parser"; a null tag becomes "Search_null" through
     * string concatenation.
     */
    private static String tag(String tag) {
        return PREFIX + tag;
    }

    public static void d(String tag, String msg, Object... args) {
        DefaultLogger.d(tag(tag), msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        DefaultLogger.i(tag(tag), msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        DefaultLogger.w(tag(tag), msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        DefaultLogger.e(tag(tag), msg, args);
    }

    public static void e(String tag, Throwable t) {
        DefaultLogger.e(tag(tag), t);
    }
}
