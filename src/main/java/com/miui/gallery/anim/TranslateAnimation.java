/*
 * Translates a GLCanvas from a start offset to an end offset according to the current progress.
 * Each axis takes its offsets either as absolute pixels or as fractions of the canvas size. They
 * are resolved against the canvas on the first apply after each start, and the progress stored by
 * onCalculate then picks the point along that line.
 */
package com.miui.gallery.anim;

import com.miui.gallery.common.Utils;
import com.miui.gallery.ui.GLCanvas;

public class TranslateAnimation extends CanvasAnimation {
    private float mCurrent;

    final float mFromX;
    final float mToX;
    final float mFromY;
    final float mToY;

    final int mTypeX;
    final int mTypeY;

    private boolean mInitialized = false;

    protected float mAbsoluteFromX;
    protected float mAbsoluteFromY;

    protected float mAbsoluteDeltaX;
    protected float mAbsoluteDeltaY;

    public TranslateAnimation(int fromXType, float fromX, float toX,
                              int fromYType, float fromY, float toY) {
        mTypeX = fromXType;
        mFromX = fromX;
        mToX = toX;
        mTypeY = fromYType;
        mFromY = fromY;
        mToY = toY;
        mCurrent = 0;
    }

    public TranslateAnimation(int startX, int endX, int fromY, int toY) {
        this(0, (float) startX, (float) endX,
                0, (float) fromY, (float) toY);
    }

    @Override
    public int getCanvasSaveFlags() {
        return 4;
    }

    public void apply(GLCanvas canvas) {
        // Resolving here rather than in the constructor lets fractional offsets use the size of
        // the canvas that is actually drawn on.
        if (!mInitialized) {
            mInitialized = true;
            initialize(canvas);
        }

        // Example: type 1 with fromX 0, toX 0.5 and width 800 gives a start of 0 and a delta of
        // 400, so progress 0.5 translates x by 200.
        canvas.translate(
                (float) (mAbsoluteFromX + (mCurrent * mAbsoluteDeltaX)),
                (float) (mAbsoluteFromY + (mCurrent * mAbsoluteDeltaY)),
                0);
    }

    @Override
    protected void onCalculate(float progress) {
        mCurrent = Utils.clamp(progress, 0f, 1f);
    }

    @Override
    protected void onAnimationStart() {
        // Forces a fresh resolve on the next apply, so a restart picks up a changed canvas size.
        mInitialized = false;
        super.onAnimationStart();
    }

    protected void initialize(GLCanvas canvas) {
        mAbsoluteFromX = resolveSize(mTypeX, mFromX, canvas.getWidth());
        mAbsoluteDeltaX = resolveSize(mTypeX, mToX, canvas.getWidth()) - mAbsoluteFromX;
        mAbsoluteFromY = resolveSize(mTypeY, mFromY, canvas.getHeight());
        mAbsoluteDeltaY = resolveSize(mTypeY, mToY, canvas.getHeight()) - mAbsoluteFromY;
    }

    // type 0: absolute value, type 1: relative to the given size
    private float resolveSize(int type, float value, int size) {
        if (type == 0) {
            return value;
        }
        if (type == 1) {
            return value * size;
        }
        throw new IllegalArgumentException("bad type, type=" + type);
    }
}
