/*
 * Models a video in a sharer album, built from a cursor row or from a cloud id. The constructors
 * are private, so each instance comes from newInstance. Item queries use the share image URI,
 * while content URIs use the sharer video item URI.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.data.Path;

public class CloudSharerVideo extends CloudVideoBase {
    private static final Uri BASE_URI = GalleryCloudUtils.SHARE_IMAGE_URI;
    public static final Path ITEM_PATH = Path.fromString("/com.miui.gallery.cloud.provider/sharer/video" + "/item");

    static final Uri CLOUD_VIDEO_URI = Uri.parse("content://com.miui.gallery.cloud.provider" + "/sharer/video/item");

    /**
     * postConstruct runs only after the superclass constructor has finished.
     */
    public static CloudSharerVideo newInstance(Path path, Cursor cursor) {
        CloudSharerVideo sharerVideo = new CloudSharerVideo(path, cursor);
        sharerVideo.postConstruct();
        return sharerVideo;
    }

    public static CloudSharerVideo newInstance(Path path, int cloudId) {
        CloudSharerVideo sharerVideo = new CloudSharerVideo(path, cloudId);
        sharerVideo.postConstruct();
        return sharerVideo;
    }

    private CloudSharerVideo(Path path, Cursor cursor) {
        super(path, cursor, false);
    }

    private CloudSharerVideo(Path path, int cloudId) {
        super(BASE_URI, path, cloudId, false);
    }

    @Override
    protected Uri getBaseUri() {
        return BASE_URI;
    }

    public static Path getItemPath() {
        return ITEM_PATH;
    }

    /**
     * Unlike getBaseUri, this returns the sharer video item URI rather than the share image URI.
     */
    @Override
    protected Uri getBaseUriForContentUri() {
        return CLOUD_VIDEO_URI;
    }
}
