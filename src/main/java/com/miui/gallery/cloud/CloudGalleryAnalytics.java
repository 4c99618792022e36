/*
 * Records analytics events for cloud transfers: uploads, original downloads, and big or small
 * thumbnail downloads. Each public helper picks an event name and an OK or FAIL result. All of
 * them route to trackEvent, which builds a property map of elapsed time, size and an optional
 * failure reason, logs it, and sends it through GalleryAnalyticsUtils.
 */
package com.miui.gallery.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.common.Log;
import com.miui.gallery.util.GalleryAnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

public class CloudGalleryAnalytics {

    public static void uploadSucceedAnalytics(Context context, long start, long size) {
        trackEvent("\u4e0a\u4f20\u56fe\u7247", "OK", start, size, null, null);
    }

    public static void uploadFailedAnalytics(Context context, long start, long size, Exception exception, String message) {
        trackEvent("\u4e0a\u4f20\u56fe\u7247", "FAIL", start, size, exception, message);
    }

    public static void downloadSucceedAnalytics(Context context, long start, long size) {
        trackEvent("\u4e0b\u8f7d\u539f\u56fe", "OK", start, size, null, null);
    }

    public static void downloadFailedAnalytics(Context context, long start, long size, Exception exception, String message) {
        trackEvent("\u4e0b\u8f7d\u539f\u56fe", "FAIL", start, size, exception, message);
    }

    /**
     * The big flag only selects between the two thumbnail event names; the properties are built
     * the same way.
     */
    public static void downloadSmallThumbnailSucceedAnalytics(Context context, long start, long size, boolean big) {
        trackEvent(big ? "\u4e0b\u8f7d\u5927\u7f29\u7565\u56fe" : "\u4e0b\u8f7d\u5c0f\u7f29\u7565\u56fe", "OK", start, size, null, null);
    }

    public static void downloadSmallThumbnailFailedAnalytics(Context context, long start, long size, boolean big, Exception exception, String message) {
        trackEvent(big ? "\u4e0b\u8f7d\u5927\u7f29\u7565\u56fe" : "\u4e0b\u8f7d\u5c0f\u7f29\u7565\u56fe", "FAIL", start, size, exception, message);
    }

    /**
     * The start value must be a currentTimeMillis timestamp, since time is computed as now minus
     * start. For example, a start of 1000 reported at 1500 gives "500".
     */
    private static void trackEvent(String event, String result, long start, long size, Exception exception, String message) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("result", result);
        properties.put("time", String.valueOf(System.currentTimeMillis() - start));
        properties.put("size", String.valueOf(size));
        StringBuilder sb = new StringBuilder();
        // The exception contributes its class, message and cause; the extra message is appended
        // after it with its own ", message:" prefix.
        if (exception != null) {
            sb.append("class:").append(exception.getClass().getName());
            sb.append(", message:").append(exception.getMessage());
            sb.append(", cause:").append(exception.getCause());
        }
        if (!TextUtils.isEmpty(message)) {
            sb.append(", message:").append(message);
        }
        // The reason property is added only when an exception or a non-empty message was given, so
        // successful events carry just result, time and size.
        if (sb.length() > 0) {
            properties.put("reason", sb.toString());
        }
        Log.d("CloudGalleryAnalytics", properties.toString());
        GalleryAnalyticsUtils.trackEvent(event, properties);
    }
}
