/*
 * A static front for OneTrack events. Each public method turns its arguments into a parameter map
 * (or takes the caller's map) and hands it, with a fixed event name, to track(). track() fetches
 * the one shared tracker through tracker(), which creates it on first need. The only state is
 * sOneTrack, which is made at most once, under the class lock.
 */
package com.miui.gallery.analytics;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's tracking events (click, expose, view, stats, error, status, create, time monitor) to
 * OneTrack. An event is identified by its tip ("403.x.y.z.n"); ref_tip names where the user came from and
 * value carries an extra word. Events sent before {@link #init(Context)} start the tracker themselves.
 */
public class TrackController {
    private static final String TAG = "TrackController";
    public static final String KEY_TIP = "tip";
    public static final String KEY_REF_TIP = "ref_tip";
    public static final String KEY_VALUE = "value";

    /**
     * Volatile so that the unlocked null check in tracker() sees an instance that init() made on
     * another thread.
     */
    private static volatile OneTrack sOneTrack;

    /**
     * Locked, with the null check inside, so that two first calls at once still make one instance;
     * once it exists, the context of any later call is ignored.
     */
    public static synchronized void init(Context context) {
        if (sOneTrack == null) {
            sOneTrack = OneTrack.createInstance(context, new Configuration.Builder()
                    .setChannel("gallery").setMode(OneTrack.Mode.APP).build());
        }
    }

    /**
     * The lock is taken only while no tracker exists. If the app context is not yet available,
     * this returns null and nothing is created.
     */
    private static OneTrack tracker() {
        if (sOneTrack == null) {
            Context context = GalleryApp.sGetAndroidContext();
            if (context == null) {
                return null;
            }
            init(context);
        }
        return sOneTrack;
    }

    /**
     * The event is logged even when tracker() gives null, so an event sent before any context
     * exists is logged and then dropped.
     */
    private static void track(String event, Map<String, ?> params) {
        OneTrack tracker = tracker();
        DefaultLogger.d(TAG, "%s %s", event, params);
        if (tracker != null) {
            tracker.track(event, params);
        }
    }

    /**
     * A null ref or value is left out of the map rather than stored as null; for example,
     * params("403.x.y.z.n", null, 5) gives {tip, value=5}.
     */
    private static Map<String, Object> params(String tip, String ref, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_TIP, tip);
        if (ref != null) {
            params.put(KEY_REF_TIP, ref);
        }
        if (value != null) {
            params.put(KEY_VALUE, value);
        }
        return params;
    }

    public static void trackClick(String tip) {
        track("click", params(tip, null, null));
    }

    public static void trackClick(String tip, String ref) {
        track("click", params(tip, ref, null));
    }

    public static void trackClick(String tip, String ref, Object value) {
        track("click", params(tip, ref, value));
    }

    /**
     * The map overloads send the caller's map as it is, adding no tip, so the caller must put
     * KEY_TIP in it itself.
     */
    public static void trackClick(Map<String, ?> params) {
        track("click", params);
    }

    public static void trackExpose(String tip) {
        track("expose", params(tip, null, null));
    }

    public static void trackExpose(String tip, String ref) {
        track("expose", params(tip, ref, null));
    }

    public static void trackExpose(String tip, String ref, Object value) {
        track("expose", params(tip, ref, value));
    }

    public static void trackExpose(Map<String, ?> params) {
        track("expose", params);
    }

    public static void trackView(String tip) {
        track("view", params(tip, null, null));
    }

    public static void trackView(String tip, String ref) {
        track("view", params(tip, ref, null));
    }

    public static void trackView(String tip, String ref, Object value) {
        track("view", params(tip, ref, value));
    }

    public static void trackView(Map<String, ?> params) {
        track("view", params);
    }

    public static void trackStats(String tip) {
        track("stats", params(tip, null, null));
    }

    public static void trackStats(String tip, Object value) {
        track("stats", params(tip, null, value));
    }

    public static void trackStats(String tip, String ref, Object value) {
        track("stats", params(tip, ref, value));
    }

    public static void trackStats(Map<String, ?> params) {
        track("stats", params);
    }

    public static void trackError(Map<String, ?> params) {
        track("error", params);
    }

    public static void trackStatus(Map<String, ?> params) {
        track("status", params);
    }

    public static void trackCreate(Map<String, ?> params) {
        track("create", params);
    }

    /**
     * The cost comes from the caller and is not measured here; TimeMonitor, which measures its own
     * cost, reports through trackStats instead.
     */
    public static void trackTimeMonitor(String tip, long cost) {
        Map<String, Object> params = params(tip, null, null);
        params.put("cost_time", cost);
        track("time_monitor", params);
    }

    /**
     * This event carries no tip, only the three temperature and time values.
     */
    public static void trackDownloadTempStatus(float currentTemp, long startTime, float tempRise) {
        Map<String, Object> params = new HashMap<>();
        params.put("current_temp", currentTemp);
        params.put("start_time", startTime);
        params.put("temp_rise", tempRise);
        track("download_temp_status", params);
    }
}
