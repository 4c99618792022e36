/*
 * Glide bitmap transformation that blurs the source bitmap and then draws the source over the blur
 * with a solid colour tint. transform does the drawing, while updateDiskCacheKey, equals and
 * hashCode let Glide tell transformations with different radius and colour apart when caching
 * results. transform ignores outWidth and outHeight and returns a bitmap the same size as the
 * input.
 */
package com.miui.gallery.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;
import com.miui.gallery.util.BaseBitmapUtils;
import com.miui.gallery.util.StaticContext;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import miuix.graphics.BitmapFactory;

public class GaussianColorBlur extends BitmapTransformation {
    /**
     * Constant identity bytes that updateDiskCacheKey writes first, so cache keys from this
     * transformation differ from those of other transformations.
     */
    public static final byte[] ID_BYTES = "com.miui.gallery.load.resource.bitmap.GaussianColorBlur.1".getBytes(CHARSET);

    public final int mRadius;
    public final int mColor;

    public GaussianColorBlur(int radius, @ColorInt int color) {
        mRadius = radius;
        mColor = color;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Picks a config that keeps an alpha channel, because the tinted overlay relies on the
        // source's transparency.
        Bitmap.Config config = BaseBitmapUtils.getAlphaSafeConfig(toTransform);
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
        // A pooled bitmap may carry a stale hasAlpha flag, so it is set explicitly before the blur
        // writes into it.
        bitmap.setHasAlpha(true);
        // The blur writes into the pooled bitmap; the canvas then draws on whatever bitmap
        // fastBlur returns.
        Bitmap blurBitmap = BitmapFactory.fastBlur(StaticContext.sGetAndroidContext(), toTransform, bitmap, mRadius);

        Canvas canvas = new Canvas(blurBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // SRC_IN keeps each source pixel's alpha and replaces its colour with mColor, so opaque
        // areas become solid mColor over the blur. BlendModeColorFilter needs API 29, so on older
        // devices the source is drawn untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            paint.setColorFilter(new BlendModeColorFilter(mColor, BlendMode.SRC_IN));
        }
        // Drawn at the origin with no scaling, matching the blur bitmap's size taken from the
        // source.
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return blurBitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Eight bytes hold the two 4-byte ints, radius first and colour second; for example radius
        // 25 gives bytes 0,0,0,25 followed by the colour's four bytes.
        messageDigest.update(ByteBuffer.allocate(8).putInt(mRadius).putInt(mColor).array());
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when both radius and colour match; other objects fall through to
        // the inherited equals.
        if (o instanceof GaussianColorBlur) {
            GaussianColorBlur other = (GaussianColorBlur) o;
            return this.mRadius == other.mRadius && this.mColor == other.mColor;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The hash depends on the radius and a fixed seed only, so instances that differ only in
        // colour share a hash bucket but still differ through equals.
        return Util.hashCode(mRadius, -468973160);
    }
}
