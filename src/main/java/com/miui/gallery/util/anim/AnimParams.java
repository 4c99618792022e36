/*
 * Built only through the nested Builder: build copies the builder's fields into final ones, so a
 * built instance stays as it was when the builder changes afterwards.
 */
package com.miui.gallery.util.anim;

/**
 * The pressed look of a view for {@link FolmeUtil#setCustomTouchAnim}: its alpha, its tint (alpha, red, green,
 * blue as 0..1) and its scale while touched.
 */
public class AnimParams {
    public final float alpha;
    public final float tintAlpha;
    public final float tintRed;
    public final float tintGreen;
    public final float tintBlue;
    public final float scale;

    private AnimParams(Builder builder) {
        alpha = builder.mAlpha;
        tintAlpha = builder.mTintAlpha;
        tintRed = builder.mTintRed;
        tintGreen = builder.mTintGreen;
        tintBlue = builder.mTintBlue;
        scale = builder.mScale;
    }

    public static class Builder {
        /**
         * Tint parts default to 0 (no tint), while alpha and scale default to 1, the untouched
         * look, so values left unset change nothing.
         */
        private float mAlpha = 1f;
        private float mTintAlpha;
        private float mTintRed;
        private float mTintGreen;
        private float mTintBlue;
        private float mScale = 1f;

        public Builder setAlpha(float alpha) {
            mAlpha = alpha;
            return this;
        }

        /**
         * All four tint parts are set together and kept as given, with no clamping to 0..1.
         */
        public Builder setTint(float a, float r, float g, float b) {
            mTintAlpha = a;
            mTintRed = r;
            mTintGreen = g;
            mTintBlue = b;
            return this;
        }

        public Builder setScale(float scale) {
            mScale = scale;
            return this;
        }

        public AnimParams build() {
            return new AnimParams(this);
        }
    }
}
