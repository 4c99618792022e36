/*
 * Applies EXIF orientation to bitmaps. considerOrientation builds a mirror-then-rotate matrix from
 * an ExifInfo and passes it to safeCreateBitmap, which redraws the source through a Canvas into a
 * new bitmap of the requested config. When a new bitmap is produced, the original is recycled, so
 * callers must keep only the returned one. isValid screens out null and recycled input for both
 * methods.
 */
package com.miui.gallery.glide.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class DecodeUtils {
    public static final Object LOCK = new Object();

    public static Bitmap considerOrientation(Bitmap bitmap, ExifInfo exifInfo) {
        if (!isValid(bitmap)) {
            return bitmap;
        }
        if (exifInfo == null) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        boolean needRotate = false;
        // Mirroring goes in first and rotation is post-applied, so the image is flipped
        // horizontally and then rotated.
        if (exifInfo.flip) {
            matrix.postScale(-1, 1);
            needRotate = true;
        }
        if (exifInfo.rotation != 0) {
            matrix.postRotate(exifInfo.rotation);
            needRotate = true;
        }
        if (!needRotate) {
            return bitmap;
        }

        Bitmap rotatedBitmap = safeCreateBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true, bitmap.getConfig());
        // Guards against recycling when safeCreateBitmap hands back the source itself.
        if (rotatedBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }


    /*
     * Draws the given region of the source, transformed by the matrix, into a new Bitmap of the
     * desired config. Returns the source itself when no change is needed, or null if it is invalid.
     */
    public static Bitmap safeCreateBitmap(Bitmap source, int x, int y, int width, int height,
                                   Matrix m, boolean filter, Bitmap.Config desiredConfig) {
        if (!isValid(source)) {
            return null;
        }
        // The source is returned as is only when it is immutable, already in the desired config,
        // covers the full area, and has no real transform.
        if (!source.isMutable() && source.getConfig() == desiredConfig && x == 0 && y == 0
                && width == source.getWidth() && height == source.getHeight() && (m == null || m.isIdentity())) {
            return source;
        }

        Canvas canvas;
        Rect srcBounds = new Rect(x, y, x + width, y + height);
        RectF srcRect = new RectF(0, 0, width, height);
        RectF deviceRect;
        Bitmap bitmap;
        Paint p;
        if (m != null && !m.isIdentity()) {
            boolean rectStaysRect = m.rectStaysRect();
            deviceRect = new RectF();
            // mapRect gives the bounding box of the transformed source, which sets the output
            // size; a 400x300 source rotated 90 degrees maps to a 300x400 box spanning x from -300
            // to 0.
            m.mapRect(deviceRect, srcRect);
            bitmap = Bitmap.createBitmap(Math.round(deviceRect.width()), Math.round(deviceRect.height()), desiredConfig);
            p = new Paint();
            p.setFilterBitmap(filter);
            // Rotations such as 45 degrees leave slanted edges, which anti-aliasing smooths.
            if (!rectStaysRect) {
                p.setAntiAlias(true);
            }
        } else {
            bitmap = Bitmap.createBitmap(width, height, desiredConfig);
            deviceRect = null;
            p = null;
        }
        bitmap.setDensity(source.getDensity());

        // The output is premultiplied if it is ARGB_8888 with alpha or if the source was
        // premultiplied.
        boolean premultiplied = bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.hasAlpha();
        bitmap.setPremultiplied(premultiplied || source.isPremultiplied());
        canvas = new Canvas(bitmap);
        if (deviceRect != null) {
            // Shifts the mapped box back to the origin; in the 90-degree example this translates
            // by 300 on x so the drawing lands inside the 300x400 bitmap.
            canvas.translate(-deviceRect.left, -deviceRect.top);
            canvas.concat(m);
        }
        canvas.drawBitmap(source, srcBounds, srcRect, p);
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
        return bitmap;
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Only rotation, in degrees, and flip are read by considerOrientation; exifOrientation is
     * carried along with them.
     */
    public static class ExifInfo {
        public final int exifOrientation;
        public final int rotation;
        public final boolean flip;

        public ExifInfo(int exifOrientation, int rotation, boolean flip) {
            this.exifOrientation = exifOrientation;
            this.rotation = rotation;
            this.flip = flip;
        }
    }
}
