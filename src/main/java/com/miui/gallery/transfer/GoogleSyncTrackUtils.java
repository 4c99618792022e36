/*
 * Wraps TrackController calls for Google sync analytics and logs most events before sending them.
 * Most methods pass a key or map straight through. The photo-page and exception methods build a
 * map with a fixed tip code, a type and extra fields. The photo-page method is throttled by the
 * shared LAST_TRACK_TIME.
 */
package com.miui.gallery.transfer;

import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;
import com.miui.gallery.util.PhotoModelTypeUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.Map;

public class GoogleSyncTrackUtils {

    /**
     * Time of the last photo-page exposure sent, in milliseconds; its starting value of 0 lets the
     * first call through.
     */
    public static long LAST_TRACK_TIME = 0;

    public static void trackClick(String key) {
        DefaultLogger.d("GoogleSyncTrackUtils", "trackClick -> " + key);
        TrackController.trackClick(key);
    }

    public static void trackExpose(String key) {
        DefaultLogger.d("GoogleSyncTrackUtils", "trackExpose -> " + key);
        TrackController.trackExpose(key);
    }

    public static void trackView(String key) {
        DefaultLogger.d("GoogleSyncTrackUtils", "trackView -> " + key);
        TrackController.trackView(key);
    }

    public static void trackStatus(Map<String, Object> params) {
        DefaultLogger.d("GoogleSyncTrackUtils", "trackStats -> " + params);
        TrackController.trackStats(params);
    }

    /**
     * Unlike the other overloads, this one sends without writing a log line.
     */
    public static void trackClick(String key, String type) {
        TrackController.trackClick(key, type);
    }

    public static void trackClick(Map<String, Object> params) {
        DefaultLogger.d("GoogleSyncTrackUtils", "trackClick -> " + params);
        TrackController.trackClick(params);
    }

    public static void trackGLPhotoPageExpose(String originFilePath) {
        //防止频繁执行
        if (System.currentTimeMillis() - LAST_TRACK_TIME < 500) {
            return;
        }
        LAST_TRACK_TIME = System.currentTimeMillis();
        // A non-empty path outside the thumbnail cache counts as origin; an empty path or a cached
        // thumbnail counts as HD.
        boolean isOrigin = !StringUtils.isEmpty(originFilePath) && !originFilePath.contains("/Android/data/com.miui.gallery/cache/ThumbnailFile");
        String type = isOrigin ? "origin" : "HD";
        String event = "403.11.0.1.31212";
        Map<String, Object> params = new HashMap<>();
        params.put("tip", event);
        params.put("type", type);
        params.put("data_source", "local");
        // HD views also log a Google Photos impression and overwrite data_source, which starts as
        // local.
        if (!isOrigin) {
            GoogleSyncUtil.INSTANCE.glLogImpression();
            params.put("data_source", "GooglePhotos");
        }
        DefaultLogger.d("GoogleSyncTrackUtils", "trackPhotoPageExpose -> tip: " + event + "type: " + type + " datasource:" + params.get("data_source"));
        TrackController.trackView(params);
    }

    /**
     * Sends a stats event with the fixed tip, the given type, and des under description; null
     * strings go into the map unchanged.
     */
    public static void trackGoogleApiException(String type, String des) {
        String event = "403.102.9.1.31576";
        DefaultLogger.d("GoogleSyncTrackUtils", "trackGoogleApiException -> tip: " + event + "type: " + type + "des: " + des);
        Map<String, Object> params = new HashMap<>();
        params.put("tip",event);
        params.put("type",type);
        params.put("description",des);
        TrackController.trackStats(params);
    }

    public static void trackOperateMediaStoreException(String type, String des) {
        String event = "403.129.0.1.33020";
        DefaultLogger.d("GoogleSyncTrackUtils", "trackOperateMediaStoreException -> tip: " + event + "type-> " + type + " des-> " + des);
        Map<String, Object> params = new HashMap<>();
        params.put("tip",event);
        params.put("type",type);
        params.put("description",des);
        TrackController.trackStats(params);
    }

    public static void trackGlobalBackupSupportType () {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tip","403.102.0.1.32078");
        // Reports both when OneDrive is supported, else GOOGLE, and sends through trackStatus so
        // the event is logged.
        params.put("type",PhotoModelTypeUtil.isSupportOneDrive()?"both":"GOOGLE");
        trackStatus(params);
    }
}
