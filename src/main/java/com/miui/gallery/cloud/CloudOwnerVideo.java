/*
 * Models a cloud video owned by the account, built either from a cursor row or from a numeric id,
 * and binds it to the owner-video item path and URI.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.data.Path;

public class CloudOwnerVideo extends CloudVideoBase {
    private static final Uri BASE_URI = GalleryCloudUtils.CLOUD_URI;
    public static final Path ITEM_PATH = Path.fromString("/com.miui.gallery.cloud.provider/owner/video/item");
    static final Uri CLOUD_VIDEO_URI = Uri.parse("content://com.miui.gallery.cloud.provider/owner/video/item");

    /**
     * Each factory calls postConstruct after the constructor returns, and the private constructors
     * keep callers from skipping that step.
     */
    public static CloudOwnerVideo newInstance(Path path, Cursor cursor) {
        final CloudOwnerVideo video;
        video = new CloudOwnerVideo(path, cursor);
        video.postConstruct();
        return video;
    }

    public static CloudOwnerVideo newInstance(Path path, int id) {
        final CloudOwnerVideo cloudOwnerVideo;
        cloudOwnerVideo = new CloudOwnerVideo(path, id);
        cloudOwnerVideo.postConstruct();
        return cloudOwnerVideo;
    }

    private CloudOwnerVideo(Path path, Cursor cursor) {
        super(path, cursor, true);
    }

    private CloudOwnerVideo(Path path, int id) {
        // Only the id-based constructor passes the general cloud URI to the base class.
        super(BASE_URI, path, id, true);
    }

    protected Uri getBaseUri() {
        return BASE_URI;
    }

    public static Path getItemPath() {
        return ITEM_PATH;
    }

    /**
     * Content URIs use the owner-video item URI, not the general cloud URI returned by getBaseUri.
     */
    protected Uri getBaseUriForContentUri() {
        return CLOUD_VIDEO_URI;
    }
}
