package com.miui.gallery.glide.util;

import android.graphics.RectF;

/**
 * The region of a face in its image, handed to the people pages in a bundle (a parcelable RectF).
 */
public class FaceRegionRectF extends RectF {
    public FaceRegionRectF() {
    }

    public FaceRegionRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}
