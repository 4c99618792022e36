package com.miui.gallery.util.imageloader.imageloadiotion;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.miui.gallery.glide.GlideOptions;

/**
 * The Glide options of album covers: a micro thumbnail; with the cover's size as the cache signature, so that a
 * changed cover loads again; and a mode that keeps nothing in the caches (for resource icons that change with
 * the theme).
 */
public class AlbumImageLoadOptions {
    private static final AlbumImageLoadOptions INSTANCE = new AlbumImageLoadOptions();

    private final RequestOptions mDefaultAlbumImageOptions = GlideOptions.microThumbOf();
    private final RequestOptions mDefaultNoCacheModeOption = GlideOptions.microThumbOf()
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

    public static AlbumImageLoadOptions getInstance() {
        return INSTANCE;
    }

    public RequestOptions getDefaultAlbumImageOptions() {
        return mDefaultAlbumImageOptions;
    }

    public RequestOptions getDefaultAlbumImageOptions(long coverSize) {
        return mDefaultAlbumImageOptions.clone().signature(new ObjectKey(coverSize));
    }

    public RequestOptions getDefaultNoCacheModeOption() {
        return mDefaultNoCacheModeOption;
    }
}
