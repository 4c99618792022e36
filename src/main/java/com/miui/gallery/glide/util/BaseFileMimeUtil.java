/*
 * Classifies a MIME type as video or image by its prefix; null or empty strings count as neither.
 */
package com.miui.gallery.glide.util;

import android.text.TextUtils;

public class BaseFileMimeUtil {
    public static boolean isVideoFromMimeType(String mimeType) {
        // The prefix check is case-sensitive, so "Video/mp4" is not matched.
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video");
    }

    public static boolean isImageFromMimeType(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image");
    }
}
