package com.miui.gallery.glide.load.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * The model that the gallery hands to Glide for a picture given as text: a file for a path on the device, a uri
 * for text with a scheme (content, file, http); Glide's own loaders read both. Null for empty text, so that the
 * request shows its fallback.
 */
public final class GalleryModel {

    private GalleryModel() {
    }

    public static Object of(String pathOrUri) {
        if (TextUtils.isEmpty(pathOrUri)) {
            return null;
        }
        if (pathOrUri.startsWith("/")) {
            return new File(pathOrUri);
        }
        return Uri.parse(pathOrUri);
    }
}
