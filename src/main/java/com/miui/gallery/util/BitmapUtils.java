package com.miui.gallery.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Bitmap helpers of the gallery pages.
 */
public class BitmapUtils {

    /**
     * Whether the framework's BitmapRegionDecoder decodes a region of this type: JPEG, PNG, WebP and
     * HEIF/HEIC.
     */
    public static boolean isRegionDecoderSupported(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        switch (mimeType.toLowerCase(Locale.US)) {
            case "image/jpeg":
            case "image/jpg":
            case "image/png":
            case "image/webp":
            case "image/heif":
            case "image/heic":
                return true;
            default:
                return false;
        }
    }
}
