/*
 * Binds an asynchronous image request to an ImageView by writing the request key into the view's
 * tag. Results reach the subclass only while the view is still alive and still tagged with that
 * key, so a view reused for another key ignores stale results.
 */
package com.miui.gallery.ui;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

import miui.cache.RequestManager;

public abstract class AbsImageRequest<T> implements RequestManager.Request<String, T, Integer> {
    protected final String mKey;
    protected final WeakReference<ImageView> mImageViewRef;
    protected final int mRemoveKey;

    public AbsImageRequest(String key, ImageView iv) {
        mImageViewRef = new WeakReference(iv);
        // Identity hash of the view, so every request made for the same view carries the same
        // remove key.
        mRemoveKey = System.identityHashCode(iv);
        mKey = key;
        iv.setTag(key);
    }

    public String getKey() {
        return this.mKey;
    }

    public Integer getRemoveKey() {
        return this.mRemoveKey;
    }

    public boolean isRemovable() {
        boolean result = true;
        ImageView iv = this.mImageViewRef.get();
        if (iv != null) {
            String key = getKey();
            // The request becomes removable once the view has been collected or a newer request
            // has overwritten its tag.
            if (key.equals(iv.getTag())) {
                result = false;
            }
        }
        return result;
    }

    public final void onCompleted(T object, boolean completed) {
        ImageView iv = this.mImageViewRef.get();
        if (iv != null) {
            String key = getKey();
            if (key != null && key.equals(iv.getTag())) {
                handleResult(iv, object, completed);
            }
        }
    }

    protected abstract void handleResult(ImageView imageView, T value, boolean finalValue);

    public void onRemoved() {
    }

    public boolean needCache() {
        return true;
    }
}
