package com.miui.gallery.util;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.provider.GalleryOpenProvider;

import java.io.File;

/**
 * Uris for a media item's files, readable by other apps through {@link GalleryOpenProvider}.
 */
public class UriUtils {
    /** The content uri of the first of the paths (original, thumbnail, micro thumbnail) whose file is there. */
    public static Uri getUriByPath(String originalPath, String thumbnailPath, String microPath) {
        for (String path : new String[]{originalPath, thumbnailPath, microPath}) {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return GalleryOpenProvider.translateToContent(path);
            }
        }
        return null;
    }
}
