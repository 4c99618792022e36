/*
 * Crops a decoded bitmap to a region given in fractions as one step of Glide's transformation
 * chain. The region's four numbers go into the disk cache key, equals and hashCode, so crops of
 * different regions are cached apart and identical ones are matched.
 */
package com.miui.gallery.glide.load;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Cuts the decoded image down to a {@link RegionConfig}'s region before the size transformations
 * run, as {@code GlideOptions.decodeRegion} asks.
 */
public class RegionCrop extends BitmapTransformation {
    private static final String ID = "com.miui.gallery.glide.load.RegionCrop";
    private final RegionConfig mConfig;

    public RegionCrop(RegionConfig config) {
        mConfig = config;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        RectF r = mConfig.getRegion();
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // Fractions become pixels and are clamped so the crop is never empty. For example, left
        // 0.25 on a width of 400 gives 100; a right of 0.25 would also give 100, and the clamp
        // raises it to 101.
        int left = clamp(Math.round(r.left * w), 0, w - 1);
        int top = clamp(Math.round(r.top * h), 0, h - 1);
        int right = clamp(Math.round(r.right * w), left + 1, w);
        int bottom = clamp(Math.round(r.bottom * h), top + 1, h);
        // A region covering the whole bitmap returns the input itself, so no copy is made.
        if (left == 0 && top == 0 && right == w && bottom == h) {
            return toTransform;
        }
        return Bitmap.createBitmap(toTransform, left, top, right - left, bottom - top);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class id goes in before the region, so this key differs from that of any other
        // transformation that hashes the same region text.
        messageDigest.update(ID.getBytes());
        mConfig.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegionCrop && ((RegionCrop) o).mConfig.equals(mConfig);
    }

    @Override
    public int hashCode() {
        // Equal configs give equal hashes, which keeps this consistent with equals.
        return ID.hashCode() * 31 + mConfig.hashCode();
    }
}
