package com.miui.gallery.ui.actionBar;

import android.graphics.drawable.Drawable;

/**
 * A background drawable of the action bar with the way it comes and goes when the bar switches between its
 * normal and immersive style: {@link #mDefaultAnimDrawable} fades it (alpha 255 shown, 0 hidden).
 */
public class AnimDrawableWrapper {
    public static final int mDefaultAnimDrawable = 0;

    public final Drawable mDrawable;
    public final int mAnimType;

    public AnimDrawableWrapper(Drawable drawable, int animType) {
        mDrawable = drawable;
        mAnimType = animType;
    }

    public void setShown(boolean shown) {
        mDrawable.setAlpha(shown ? 255 : 0);
    }
}
