/*
 * Glide target that puts a decoded Bitmap into an ImageAware. When built with
 * clearCurrentOnLoadStart false, it can leave the current image showing while a new load begins.
 */
package com.miui.gallery.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.miui.gallery.glide.GlideImageLoadingListener;
import com.miui.gallery.glide.ImageAware;

public class BitmapImageAwareTarget extends ImageAwareTarget<Bitmap> {
    /**
     * Stays false unless the boolean constructor sets it, so the other two constructors keep the
     * current image on load start.
     */
    public boolean mIsClearCurrentImageBeforeLoadStart;

    public BitmapImageAwareTarget(ImageAware imageAware) {
        super(imageAware);
    }

    public BitmapImageAwareTarget(ImageAware imageAware, String tag, GlideImageLoadingListener<Bitmap> listener) {
        super(imageAware, tag, listener);
    }

    public BitmapImageAwareTarget(ImageAware imageAware, boolean clearCurrentOnLoadStart) {
        super(imageAware);

        mIsClearCurrentImageBeforeLoadStart = clearCurrentOnLoadStart;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // When false, only notifyLoadStarted runs, so the superclass's onLoadStarted handling of
        // the placeholder is skipped.
        if (mIsClearCurrentImageBeforeLoadStart) {
            super.onLoadStarted(placeholder);
        } else {
            notifyLoadStarted();
        }
    }

    @Override
    public void setResource(Bitmap bitmap) {
        mImageAware.setImageBitmap(bitmap);
    }
}
