/*
 * Target whose result, failure and clear callbacks all do nothing, so a request bound to it leaves
 * the ImageAware's content untouched; only onLoadStarted keeps the superclass behaviour.
 */
package com.miui.gallery.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;
import com.miui.gallery.glide.ImageAware;

public class ImageAwareClearTarget extends ImageAwareTarget<Object> {
    public ImageAwareClearTarget(ImageAware imageAware) {
        super(imageAware);
    }

    @Override
    public void setResource(Object bitmap) {
        // no operation
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // no operation
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // no operation
    }

    /**
     * Overriding this bypasses the superclass's own handling, so setResource is not reached
     * through it either.
     */
    @Override
    public void onResourceReady(Object resource, Transition<? super Object> transition) {
        // no operation
    }
}
