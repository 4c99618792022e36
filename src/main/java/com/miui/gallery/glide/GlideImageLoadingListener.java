package com.miui.gallery.glide;

/**
 * Hears how one image load of a Glide target goes: started, then completed with its result or failed. The tag
 * names the load for the caller. Written from its callers (glide.request.target's ImageAware targets).
 */
public interface GlideImageLoadingListener<T> {
    void onLoadingStarted(String tag);

    void onLoadingComplete(String tag, T resource);

    void onLoadingFailed(String tag);
}
