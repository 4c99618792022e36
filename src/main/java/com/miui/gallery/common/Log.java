package com.miui.gallery.common;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The old GL core's log front: levels as {@link DefaultLogger}, plus the performance channels
 * (timeline, cloud, decode cache) which log at debug level under their own tag.
 */
public class Log {
    public static void v(String tag, String msg, Object... args) {
        DefaultLogger.v(tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        DefaultLogger.d(tag, msg, args);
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

    public static void timelinePref(String tag, String msg) {
        DefaultLogger.d("TimelinePerf", "%s: %s", tag, msg);
    }

    public static void cloudPerf(String tag, String msg) {
        DefaultLogger.d("CloudPerf", "%s: %s", tag, msg);
    }

    public static void decodeCacheLog(String policy, String owner, String method, long size) {
        DefaultLogger.d("DecodeCache", "%s %s.%s: size %d", policy, owner, method, size);
    }

    public static void decodeCacheHitRateLog(String policy, String owner, String method, long size) {
        DefaultLogger.d("DecodeCacheHitRate", "%s %s.%s: size %d", policy, owner, method, size);
    }

    public static void decodeCachePerf(String policy, String owner, String method, long cost) {
        DefaultLogger.d("DecodeCachePerf", "%s %s.%s: %d", policy, owner, method, cost);
    }
}
