/*
 * Holds the authority, URI, path and key names that callers use to ask the gallery open API
 * provider whether an image is a thumbnail.
 */
package com.miui.gallery.provider;

import android.net.Uri;

public class GalleryOpenApiContract {
    public static final String AUTHORITY = "com.miui.gallery.open_api";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public interface CheckThumbnail {
        /**
         * Qualifying PATH lets this forward reference compile; PATH is a constant, so it is
         * already set here.
         */
        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath(CheckThumbnail.PATH).build();
        public static final String PATH = "check_thumbnail";
        public static final String CHECK_THUMBNAIL_RESULT = "check_thumbnail_result";
        /**
         * A result of 1 means the image is not a thumbnail, and 0 (below) means it is.
         */
        public static final int IS_NOT_THUMBNAIL = 0x00000001;
        public static final int IS_THUMBNAIL = 0x00000000;
        public static final String PARAM_STRICT_MODE = "strict_mode";
    }
}
