package com.miui.gallery.util;

import android.content.Context;
import android.os.SystemClock;

import com.miui.gallery.analytics.TrackController;

import java.util.HashMap;
import java.util.Map;

/**
 * Sampled statistics: a count or error event of a category, and the time spent on a page, handed to
 * {@link TrackController}.
 */
public class GallerySamplingStatHelper {
    private static String sPage;
    private static long sPageStart;

    public static void recordCountEvent(String category, String event) {
        recordCountEvent(category, event, null);
    }

    public static void recordCountEvent(String category, String event, Map<String, String> params) {
        TrackController.trackStats(eventParams(category, event, params));
    }

    public static void recordErrorEvent(String category, String event, Map<String, String> params) {
        TrackController.trackError(eventParams(category, event, params));
    }

    public static synchronized void recordPageStart(Context context, String page) {
        sPage = page;
        sPageStart = SystemClock.elapsedRealtime();
    }

    public static synchronized void recordPageEnd() {
        if (sPage != null) {
            TrackController.trackTimeMonitor(sPage, SystemClock.elapsedRealtime() - sPageStart);
            sPage = null;
        }
    }

    private static Map<String, Object> eventParams(String category, String event, Map<String, String> params) {
        Map<String, Object> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("category", category);
        map.put("event", event);
        return map;
    }
}
