package com.miui.gallery.photosapi;

import android.content.Context;
import android.net.Uri;

/**
 * The camera's side of the media that it still processes after a shot: the camera app serves the
 * list at {@link #getQueryProcessingUri}, one row per media with its MediaStore id, its uri, whether
 * the preview is blurred, and when processing began. The uri tells observers when the list changes.
 */
public class PhotosOemApi {
    public static final String AUTHORITY = "com.android.camera.processing";
    public static final String PATH_PROCESSING = "processing";

    public static final String COLUMN_MEDIA_STORE_ID = "media_store_id";
    public static final String COLUMN_MEDIA_URI = "media_uri";
    public static final String COLUMN_IS_BLURRED = "is_blurred";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    public static Uri getQueryProcessingUri(Context context) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(PATH_PROCESSING).build();
    }
}
