package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

/**
 * An image that an overlay shows (smallest version: an image made at run time by its bitmap source,
 * e.g. the drawing of a nexOverlayTextCanvas), with its id and size.
 */
public class nexOverlayImage {

    /** Makes the overlay's bitmap when the engine asks for it. */
    public interface runTimeMakeBitMap {
        /** The id that the made bitmap is cached under. */
        int getBitmapID();

        Bitmap makeBitmap();

        /** Whether the bitmap changes over time (made again for each frame). */
        boolean isAniMate();
    }

    private final String mId;
    private final int mWidth;
    private final int mHeight;
    private final runTimeMakeBitMap mBitmapSource;

    public nexOverlayImage(String id, int width, int height, runTimeMakeBitMap bitmapSource) {
        mId = id;
        mWidth = width;
        mHeight = height;
        mBitmapSource = bitmapSource;
    }

    public String getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** The bitmap that the source makes now. */
    public Bitmap makeBitmap() {
        return mBitmapSource.makeBitmap();
    }
}
