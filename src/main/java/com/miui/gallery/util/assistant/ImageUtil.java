package com.miui.gallery.util.assistant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * The images that the assistant's algorithms read: decoded at most MAX_SIDE pixels on the longer
 * side, and their pixels as B, G, R bytes.
 */
public class ImageUtil {
    public static final int MAX_SIDE = 512;

    /**
     * The file decoded and scaled so that its longer side is at most MAX_SIDE; null when there is
     * no path or the file does not decode.
     */
    public static Bitmap getScaledBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) {
            return bitmap;
        }
        float scale = MAX_SIDE / (float) side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** The bitmap's pixels as B, G, R bytes, row by row. */
    public static byte[] getPixelsBGR(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            int pixel = argb[i];
            bgr[i * 3] = (byte) (pixel & 0xFF);
            bgr[i * 3 + 1] = (byte) ((pixel >> 8) & 0xFF);
            bgr[i * 3 + 2] = (byte) ((pixel >> 16) & 0xFF);
        }
        return bgr;
    }
}
