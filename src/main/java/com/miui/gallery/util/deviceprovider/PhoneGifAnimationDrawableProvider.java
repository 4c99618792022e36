/*
 * Wraps one GifAnimationDrawable per provider instance. load fills it from a file path, and
 * getAnimationDrawable always returns that same object, so loading again changes what earlier
 * callers hold.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GifAnimationDrawable;

public class PhoneGifAnimationDrawableProvider implements GifAnimationDrawableProviderInterface {
    private GifAnimationDrawable mDrawable = new GifAnimationDrawable();

    @Override
    public AnimationDrawable getAnimationDrawable() {
        return mDrawable;
    }

    @Override
    public boolean load(Context context, String path) {
        return mDrawable.load(context.getResources(), path);
    }

    @Override
    public void setMaxDecodeSize(long maxSize) {
        // Forwarded so the limit applies to the next load.
        mDrawable.setMaxDecodeSize(maxSize);
    }
}
