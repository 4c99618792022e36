/*
 * A drawable for a GL canvas that keeps bounds, alpha and an integer state, and wraps each
 * subclass draw in a canvas save and restore that multiplies in its alpha. It holds its callback
 * only weakly. The factory methods build an implementation from resource ids with one texture per
 * state. The current state index picks which texture draws and reports size, opacity and paddings,
 * and a state past the end of the array falls back to the first texture.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

public abstract class GLDrawable implements Texture {
    /**
     * A weak reference keeps the drawable from holding its callback alive, so getCallback returns
     * null once the callback is collected.
     */
    private WeakReference<Callback> mCallbackRef;

    private final RectF mBounds = new RectF();

    private float mAlpha = 1f;

    /**
     * This is package-visible so GLDrawableImpl can read it directly as a texture index. It starts
     * at 0, the first texture.
     */
    int mState = 0;

    public void setCallback(Callback cb) {
        if (cb != null) {
            mCallbackRef = new WeakReference<Callback>(cb);
        } else {
            mCallbackRef = null;
        }
    }

    public Callback getCallback() {
        return mCallbackRef != null ? mCallbackRef.get() : null;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        mBounds.set(left, top, right, bottom);
    }

    public RectF getBounds() {
        // This returns the live rect, not a copy, so a caller that changes it moves the drawable.
        return mBounds;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void setAlphaInt(int alpha) {
        // Maps 0..255 onto 0..1, so for example 128 becomes about 0.502.
        mAlpha = alpha / 255f;
    }

    public void draw(GLCanvas canvas) {
        draw(canvas, mBounds.left, mBounds.top, mBounds.width(), mBounds.height());
    }

    @Override
    public void draw(GLCanvas canvas, float x, float y) {
        // Saving before the alpha multiply and restoring after onDraw keeps this drawable's alpha
        // from affecting anything drawn later.
        canvas.save(2);
        canvas.multiplyAlpha(mAlpha);
        onDraw(canvas, x, y);
        canvas.restore();
    }

    @Override
    public void draw(GLCanvas canvas, float x, float y, float w, float h) {
        canvas.save(2);
        canvas.multiplyAlpha(mAlpha);
        onDraw(canvas, x, y, w, h);
        canvas.restore();
    }

    public boolean setState(int stateIndex) {
        // onStateChanged runs before mState is updated, so an override still sees the old value in
        // mState. The method returns true only on an actual change.
        if (stateIndex != mState) {
            onStateChanged(stateIndex, mState);
            mState = stateIndex;
            return true;
        }
        return false;
    }

    protected void onStateChanged(int newState, int oldState) {

    }

    public Rect getPaddings() {
        // A fresh empty rect on each call, meaning no padding.
        return new Rect();
    }

    protected abstract void onDraw(GLCanvas canvas, float x, float y);

    protected abstract void onDraw(GLCanvas canvas, float x, float y, float w, float h);

    public static interface Callback {
        public void invalidate();
    }

    public static GLDrawable createFromResourceArray(Context context, int[] resId) {
        Texture[] textureList = new Texture[resId.length];
        int i = 0;
        // Texture i serves state i.
        for (int resId1 : resId) {
            textureList[i++] = new ResourceTexture(context, resId1);
        }
        return new GLDrawableImpl(textureList);
    }

    public static GLDrawable createFromResourceId(Context context, int resId) {
        return new GLDrawableImpl(new Texture[] {
                new ResourceTexture(context, resId)
        });
    }

    static class GLDrawableImpl extends GLDrawable {
        private final Texture[] mTextures;

        GLDrawableImpl(Texture[] textture) {
            mTextures = textture;
        }

        @Override
        protected void onDraw(GLCanvas canvas, float x, float y, float w, float h) {
            Texture t = getCurrentTexture();
            t.draw(canvas, x, y, w, h);
        }

        @Override
        protected void onDraw(GLCanvas canvas, float x, float y) {
            Texture t = getCurrentTexture();
            t.draw(canvas, x, y);
        }

        @Override
        public int getHeight() {
            Texture t = getCurrentTexture();
            return t.getHeight();
        }

        @Override
        public int getWidth() {
            Texture t = getCurrentTexture();
            return t.getWidth();
        }

        @Override
        public boolean isOpaque() {
            Texture t = getCurrentTexture();
            return t.isOpaque();
        }

        @Override
        public Rect getPaddings() {
            Texture t = getCurrentTexture();
            // Only nine-patch textures supply paddings. Every other texture gets the empty
            // default.
            return t instanceof NinePatchTexture ? ((NinePatchTexture) t).getPaddings() : super
                    .getPaddings();
        }

        @Override
        protected void onStateChanged(int newState, int oldState) {

        }

        private Texture getCurrentTexture() {
            Texture t = null;
            // A state at or past the length, for example 3 with two textures, leaves t null and
            // falls back to mTextures[0].
            if (mState < mTextures.length) {
                t = mTextures[mState];
            }

            if (t == null) {
                // default
                t = mTextures[0];
            }
            return t;
        }
    }
}
