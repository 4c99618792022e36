package com.miui.gallery.util.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Binds an image to a view through Glide with the caller's request options: the source is whatever Glide
 * loads (a path, a URI, a resource id ...); with no source the options' placeholder or fallback shows.
 */
public class ImageLoaderSupportDelegate {
    private static final ImageLoaderSupportDelegate INSTANCE = new ImageLoaderSupportDelegate();

    private ImageLoaderSupportDelegate() {
    }

    public static ImageLoaderSupportDelegate getInstance() {
        return INSTANCE;
    }

    public void bindImage(ImageView view, Object source, RequestOptions options) {
        if (view == null) {
            return;
        }
        Glide.with(view).load(source).apply(options).into(view);
    }

    public void bindImage(ImageView view, RequestOptions options) {
        bindImage(view, null, options);
    }
}
