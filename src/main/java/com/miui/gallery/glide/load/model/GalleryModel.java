package com.miui.gallery.glide.load.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * The Glide model of a gallery path: a thumbnail's or file's local path, or an address with a scheme
 * (a content uri or a web address such as an account icon). This build registers no model loader of
 * its own, so the path is handed to Glide as the uri that its built-in loaders read.
 */
public final class GalleryModel {

    private GalleryModel() {
    }

    /**
     * The model for a path; null for an empty path, so that a request shows its fallback.
     */
    public static Uri of(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = Uri.parse(path);
        if (!TextUtils.isEmpty(uri.getScheme())) {
            return uri;
        }
        return Uri.fromFile(new File(path));
    }
}
