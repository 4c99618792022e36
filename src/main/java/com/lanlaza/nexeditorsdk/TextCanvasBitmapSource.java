/*
 * Supplies a text canvas's bitmap to an overlay image on demand. The ID and the bitmap are read
 * from the canvas fields at each call, and the bitmap is always reported as not animated.
 */
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

class TextCanvasBitmapSource implements nexOverlayImage.runTimeMakeBitMap {
    final nexOverlayTextCanvas canvas;

    TextCanvasBitmapSource(nexOverlayTextCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public int getBitmapID() {
        return this.canvas.mId;
    }

    @Override
    public Bitmap makeBitmap() {
        return this.canvas.mWrappedBitmap;
    }

    @Override
    public boolean isAniMate() {
        return false;
    }
}
