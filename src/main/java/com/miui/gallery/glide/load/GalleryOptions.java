package com.miui.gallery.glide.load;

import com.bumptech.glide.load.Option;

/** The gallery's own Glide request options. Written from its caller (the burst page's preview strip). */
public final class GalleryOptions {
    /** The key of a secret item's encrypted file; a request with it is cached apart from the others. */
    public static final Option<byte[]> SECRET_KEY = Option.memory("com.miui.gallery.glide.load.GalleryOptions.SecretKey");

    private GalleryOptions() {
    }
}
