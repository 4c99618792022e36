package com.miui.gallery.util;

import android.graphics.Rect;

/**
 * The regions of an image that a region decode reads (a face's cover, for instance).
 */
public class DecodeRegionImageUtils {
    private DecodeRegionImageUtils() {
    }

    /**
     * The square around the region's centre whose side is the region's longer side times scale,
     * kept inside the image (width x height): a square that would pass an edge is moved in, and
     * one larger than the image is cut to its shorter side.
     */
    public static Rect roundToSquareAndScale(Rect region, int width, int height, float scale) {
        int side = Math.round(Math.max(region.width(), region.height()) * scale);
        side = Math.max(0, Math.min(side, Math.min(width, height)));
        int left = region.centerX() - side / 2;
        int top = region.centerY() - side / 2;
        left = Math.max(0, Math.min(left, width - side));
        top = Math.max(0, Math.min(top, height - side));
        return new Rect(left, top, left + side, top + side);
    }
}
