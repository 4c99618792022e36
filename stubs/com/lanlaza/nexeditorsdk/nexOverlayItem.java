package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;

/**
 * Stand-in for the nexeditor SDK's overlay item (nexOverlayItem, in no file): an overlay image shown at a
 * position over [start, end) of the project's time, drawn by the engine's layer renderer.
 */
public class nexOverlayItem {
    private final nexOverlayImage mImage;
    private final int mX;
    private final int mY;
    int mStartTime;
    int mEndTime;
    /** 0 hidden, 1 shown in its range, 2 just left its range (OverlayRenderCallback). */
    int mShowRangemode;
    private Bitmap mBitmap;

    public nexOverlayItem(nexOverlayImage image, int x, int y, int startTime, int endTime) {
        mImage = image;
        mX = x;
        mY = y;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setTimePosition(int startTime, int endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    void renderOverlay(LayerRenderer renderer, Context context) {
        if (mBitmap == null && mImage != null) {
            mBitmap = mImage.makeBitmap();
        }
        renderer.drawBitmap(mBitmap, mX, mY);
    }
}
