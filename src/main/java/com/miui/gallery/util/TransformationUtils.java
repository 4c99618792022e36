/*
 * Center-crops a bitmap into a pooled bitmap of an exact size. centerCrop picks one uniform scale
 * so the source covers the whole target and centers the overflow with a translation. It then takes
 * an output bitmap from the Glide pool, copies the alpha flag and draws through applyMatrix with a
 * filtering, dithering paint.
 */
package com.miui.gallery.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class TransformationUtils {

    public static final Paint DEFAULT_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public static Bitmap centerCrop(
            BitmapPool pool, Bitmap inBitmap, int outWidth, int outHeight) {
        // When the size already matches, the input itself is returned, not a copy.
        if (inBitmap.getWidth() == outWidth && inBitmap.getHeight() == outHeight) {
            return inBitmap;
        }

        final float scale;
        final float dx;
        final float dy;
        Matrix m = new Matrix();
        // Cross-multiplying compares aspect ratios without division, so a relatively wider source
        // scales by height and trims its sides; for example, 200x100 into 100x100 gives 20000 >
        // 10000, scale 1.0 and dx = (100 - 200) * 0.5 = -50, cutting 50 px from each side.
        if (inBitmap.getWidth() * outHeight > outWidth * inBitmap.getHeight()) {
            scale = (float) outHeight / (float) inBitmap.getHeight();
            dx = (outWidth - inBitmap.getWidth() * scale) * 0.5f;
            dy = 0;
        } else {
            scale = (float) outWidth / (float) inBitmap.getWidth();
            dx = 0;
            dy = (outHeight - inBitmap.getHeight() * scale) * 0.5f;
        }

        m.setScale(scale, scale);
        m.postTranslate(dx, dy);

        Bitmap result = pool.get(outWidth, outHeight, getNonNullConfig(inBitmap));
        TransformationUtils.setAlpha(inBitmap, result);

        applyMatrix(inBitmap, result, m);
        return result;
    }

    public static void setAlpha(Bitmap inBitmap, Bitmap result) {
        result.setHasAlpha(inBitmap.hasAlpha());
    }

    public static void clear(Canvas canvas) {
        canvas.setBitmap(null);
    }

    public static Bitmap.Config getNonNullConfig(Bitmap bitmap) {
        // Bitmap.getConfig can return null for non-public formats, so ARGB_8888 is the fallback
        // that keeps pool.get from receiving a null config.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    public static void applyMatrix(Bitmap inBitmap, Bitmap targetBitmap, Matrix matrix) {
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawBitmap(inBitmap, matrix, DEFAULT_PAINT);
        // Detaches the target bitmap from the canvas once drawing is done.
        clear(canvas);
    }
}
