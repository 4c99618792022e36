package com.miui.gallery.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long a user-visible operation takes, keyed by its tracking tip: {@link #createNewTimeMonitor}
 * starts the clock, {@link #trackTimeMonitor} stops it and reports the cost (with the count or the extra
 * parameters that the caller gives), {@link #cancelTimeMonitor} drops it. A tip that was not started reports
 * nothing.
 */
public class TimeMonitor {
    public static final String KEY_COST_TIME = "cost_time";
    public static final String KEY_COUNT = "count";

    private static final Map<String, Long> sStartTimes = new HashMap<>();

    private TimeMonitor() {
    }

    public static synchronized void createNewTimeMonitor(String tip) {
        sStartTimes.put(tip, SystemClock.elapsedRealtime());
    }

    public static synchronized void cancelTimeMonitor(String tip) {
        sStartTimes.remove(tip);
    }

    public static void trackTimeMonitor(String tip, long count) {
        trackTimeMonitor(tip, null, count);
    }

    public static void trackTimeMonitor(String tip, String ref, long count) {
        Map<String, Object> params = new HashMap<>();
        if (ref != null) {
            params.put(TrackController.KEY_REF_TIP, ref);
        }
        params.put(KEY_COUNT, count);
        trackTimeMonitor(tip, params);
    }

    public static void trackTimeMonitor(String tip, Map<String, ?> params) {
        Long start;
        synchronized (TimeMonitor.class) {
            start = sStartTimes.remove(tip);
        }
        if (start == null) {
            return;
        }
        Map<String, Object> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        all.put(TrackController.KEY_TIP, tip);
        all.put(KEY_COST_TIME, SystemClock.elapsedRealtime() - start);
        TrackController.trackStats(all);
    }
}
