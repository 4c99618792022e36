package com.miui.gallery.common;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The old GL core's log front: the levels of {@link com.miui.gallery.util.Log}, plus the performance channels
 * (timeline, cloud, decode cache) which log at debug level under their own tag.
 */
public class Log extends com.miui.gallery.util.Log {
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
