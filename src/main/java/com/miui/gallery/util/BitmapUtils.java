package com.miui.gallery.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Bitmap helpers of the gallery pages.
 */
public class BitmapUtils {
    /**
     * Decodes the file with the options; null when it can't be read or decoded (also on running out of memory).
     * The job context (may be null) is not needed by this decode.
     */
    public static android.graphics.Bitmap safeDecodeBitmap(String path, BitmapFactory.Options options, Object jobContext) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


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

    /** The stored width and height of the picture at path, as read from its header; {0, 0} when unreadable. */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.decodeFile(path, options);
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
