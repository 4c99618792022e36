package com.lanlaza.kminternal.nexvideoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stand-in for the nexeditor engine's overlay layer renderer (in no file): the engine draws its layers with GL;
 * here a layer is drawn onto the Canvas that the frame is rendered into, at the frame's time (ms).
 */
public class LayerRenderer {
    private int mCurrentTime;
    protected Canvas mCanvas;

    public int getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(int time) {
        mCurrentTime = time;
    }

    /** Draws bitmap with its top left at (left, top); nothing when no frame is being rendered. */
    public void drawBitmap(Bitmap bitmap, float left, float top) {
        if (mCanvas != null && bitmap != null) {
            mCanvas.drawBitmap(bitmap, left, top, null);
        }
    }
}
