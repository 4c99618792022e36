/*
 * Tracks a delayed, timed render for a texture that wraps another one. The first draw call stamps
 * a start time, and isAnimating reports whether the render duration has passed since then. Size
 * and opacity are taken from the texture that getBasicTexture returns.
 */
package com.miui.gallery.ui;

import android.os.SystemClock;

public abstract class TextureBase implements Texture {
    protected long mStartTime;
    protected boolean mIsFirstDraw = true;
    private boolean mIsAnimating = true;
    protected int mRenderDuration = 0;
    protected int mRenderDelay = 0;

    @Override
    public void draw(GLCanvas canvas, float x, float y) {
        draw(canvas, x, y, getBasicTexture().getWidth(), getBasicTexture().getHeight());
    }

    public void setRenderDelay(int delay) {
        mRenderDelay = delay;
    }

    public void setRenderDuration(int duration) {
        mRenderDuration = duration;
    }

    @Override
    public void draw(GLCanvas canvas, float x, float y, float w, float h) {
        // The start time is stamped only once and pushed forward by the delay. With delay 200 and
        // duration 300, isAnimating stays true until 500 ms after that first draw.
        if (mIsFirstDraw) {
            mStartTime = now() + mRenderDelay;
            mIsFirstDraw = false;
        }
    }

    public boolean isAnimating() {
        // Once the duration has elapsed, the flag latches to false and nothing here sets it true
        // again.
        if (mIsAnimating && (now() - mStartTime >= mRenderDuration)) {
            mIsAnimating = false;
        }
        return mIsAnimating;
    }

    protected long now() {
        return SystemClock.uptimeMillis();
    }

    protected abstract Texture getBasicTexture();

    @Override
    public int getHeight() {
        return getBasicTexture().getHeight();
    }

    @Override
    public int getWidth() {
        return getBasicTexture().getWidth();
    }

    @Override
    public boolean isOpaque() {
        return getBasicTexture().isOpaque();
    }
}
