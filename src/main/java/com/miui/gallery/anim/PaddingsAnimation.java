/*
 * Animates a GLView's paddings: setPaddings copies the start and end rectangles, and each
 * onCalculate step writes interpolated values to the view, while apply draws nothing.
 */
package com.miui.gallery.anim;

import android.graphics.Rect;

import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.GLView;

public class PaddingsAnimation extends CanvasAnimation {

    private final GLView mView;
    private final Rect mFrom = new Rect();
    private final Rect mTo = new Rect();

    public PaddingsAnimation(GLView view) {
        mView = view;
    }

    public void setPaddings(Rect from, Rect to) {
        mFrom.set(from);
        mTo.set(to);
    }

    public int getCanvasSaveFlags() {
        return 0;
    }

    /**
     * Each side is from + (to - from) * progress, truncated to int; a top going from 10 to 50 at
     * progress 0.5 gives 30.
     */
    protected void onCalculate(float progress) {
        mView.setPaddings((int) (mFrom.left + (mTo.left - mFrom.left) * progress),
                (int) (mFrom.top + (mTo.top - mFrom.top) * progress),
                (int) (mFrom.right + (mTo.right - mFrom.right) * progress),
                (int) (mFrom.bottom + (mTo.bottom - mFrom.bottom) * progress));
    }

    @Override
    public void apply(GLCanvas canvas) {
    }

}
