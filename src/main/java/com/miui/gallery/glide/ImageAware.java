package com.miui.gallery.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Something that shows a loaded image (a view or a wrapper of one): its size for the load and the setters that a
 * Glide target hands the result, the placeholder or the error image to. Written from its callers
 * (glide.request.target's ImageAware targets).
 */
public interface ImageAware {
    /** The width to load for, in pixels; 0 or less while it is not known. */
    int getWidth();

    /** The height to load for, in pixels; 0 or less while it is not known. */
    int getHeight();

    void setImageBitmap(Bitmap bitmap);

    void setImageDrawable(Drawable drawable);
}
