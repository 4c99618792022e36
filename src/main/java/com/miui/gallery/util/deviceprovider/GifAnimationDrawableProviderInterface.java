/*
 * Device hook that loads a file path into an AnimationDrawable under a settable maximum decode
 * size; load reports success.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

public interface GifAnimationDrawableProviderInterface {
    AnimationDrawable getAnimationDrawable();

    boolean load(Context context, String path);

    void setMaxDecodeSize(long maxDecodeSize);
}
