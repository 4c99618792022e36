package com.miui.gallery.glide.load;

import android.graphics.RectF;

import java.security.MessageDigest;

/**
 * A region of an image to decode instead of the whole image, in fractions of the upright image's
 * width and height (0..1).
 */
public final class RegionConfig {
    private final RectF mRegion;

    private RegionConfig(RectF region) {
        mRegion = new RectF(region);
    }

    public static RegionConfig of(RectF region) {
        return new RegionConfig(region);
    }

    public RectF getRegion() {
        return new RectF(mRegion);
    }

    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("region:" + mRegion.left + "," + mRegion.top + "," + mRegion.right + ","
                + mRegion.bottom).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegionConfig && ((RegionConfig) o).mRegion.equals(mRegion);
    }

    @Override
    public int hashCode() {
        return mRegion.hashCode();
    }

    @Override
    public String toString() {
        return "RegionConfig" + mRegion;
    }
}
