package com.miui.gallery.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers. Written from their callers.
 */
public class BaseBitmapUtils {

    private BaseBitmapUtils() {
    }

    /** Recycles the bitmap when there is one that is not recycled yet. */
    public static void recycleSilently(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The config under which raw pixels of that many bytes fill a width x height bitmap (4 bytes a pixel:
     * ARGB_8888; 2: RGB_565; 1: ALPHA_8), or null when none fits.
     */
    public static Bitmap.Config matchConfig(int width, int height, int byteCount) {
        long pixels = (long) width * height;
        if (pixels <= 0) {
            return null;
        }
        if (byteCount == pixels * 4) {
            return Bitmap.Config.ARGB_8888;
        }
        if (byteCount == pixels * 2) {
            return Bitmap.Config.RGB_565;
        }
        if (byteCount == pixels) {
            return Bitmap.Config.ALPHA_8;
        }
        return null;
    }

    /** The bitmap's config when it keeps alpha, else ARGB_8888 (so a transformation can draw transparency). */
    public static Bitmap.Config getAlphaSafeConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap != null ? bitmap.getConfig() : null;
        return config == Bitmap.Config.RGBA_F16 ? config : Bitmap.Config.ARGB_8888;
    }
}
