package com.miui.gallery.util;

/** Small value helpers. */
public class Utils {

    /** Records a failed thumbnail upload or download of the cloud sync: where it failed and why. */
    public static void statThumbnailFailEvent(String stage, String reason) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("tip", "cloud_thumbnail_fail");
        params.put("stage", stage);
        params.put("reason", ensureNotNull(reason));
        com.miui.gallery.analytics.TrackController.trackStats(params);
    }

    /** The string, or "" for null. */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    /** The MD5 of the text's UTF-8 bytes in lower-case hex (as common.Utils computes it); null for null. */
    public static String getMd5Hash(String text) {
        return com.miui.gallery.common.Utils.getMd5Hash(text);
    }
}
