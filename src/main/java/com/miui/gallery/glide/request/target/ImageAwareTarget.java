package com.miui.gallery.glide.request.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.miui.gallery.glide.GlideImageLoadingListener;
import com.miui.gallery.glide.ImageAware;

/**
 * A Glide target that shows its load in an {@link ImageAware}: the placeholder when the load starts, the result
 * through {@link #setResource}, the error image when it fails and the placeholder when it is cleared; it loads at
 * the ImageAware's size (the original size while that is unknown) and tells the listener, with the tag, how the
 * load goes. Written from its subclasses.
 */
public abstract class ImageAwareTarget<Z> extends BaseTarget<Z> {
    protected final ImageAware mImageAware;
    private final String mTag;
    private final GlideImageLoadingListener<Z> mListener;

    public ImageAwareTarget(ImageAware imageAware) {
        this(imageAware, null, null);
    }

    public ImageAwareTarget(ImageAware imageAware, String tag, GlideImageLoadingListener<Z> listener) {
        mImageAware = imageAware;
        mTag = tag;
        mListener = listener;
    }

    public abstract void setResource(Z resource);

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        int width = mImageAware.getWidth();
        int height = mImageAware.getHeight();
        cb.onSizeReady(width > 0 ? width : Target.SIZE_ORIGINAL, height > 0 ? height : Target.SIZE_ORIGINAL);
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        mImageAware.setImageDrawable(placeholder);
        notifyLoadStarted();
    }

    /** Tells the listener that the load started, without touching the image. */
    protected void notifyLoadStarted() {
        if (mListener != null) {
            mListener.onLoadingStarted(mTag);
        }
    }

    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
        setResource(resource);
        if (mListener != null) {
            mListener.onLoadingComplete(mTag, resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        mImageAware.setImageDrawable(errorDrawable);
        if (mListener != null) {
            mListener.onLoadingFailed(mTag);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        mImageAware.setImageDrawable(placeholder);
    }
}
