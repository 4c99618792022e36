package com.lanlaza.kminternal.nexvideoeditor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

/**
 * Stand-in for the engine's canvas renderer (in no file) that the overlay preview draws with: a frame goes onto
 * the given Canvas between preRender and postRender.
 */
public class CanvasLayerRenderer extends LayerRenderer {
    private int mSaveCount;

    public void preRender(Canvas canvas, boolean clear) {
        mCanvas = canvas;
        mSaveCount = canvas.save();
        if (clear) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    public void postRender() {
        if (mCanvas != null) {
            mCanvas.restoreToCount(mSaveCount);
            mCanvas = null;
        }
    }
}
