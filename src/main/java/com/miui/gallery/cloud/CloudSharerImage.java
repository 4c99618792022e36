/*
 * Image item for share-album images. Row queries use GalleryCloudUtils.SHARE_IMAGE_URI, while
 * content URIs are built from the separate item URI. Instances come from the two factories, which
 * run postConstruct after the constructor, either from a cursor row or from an id.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.data.Path;

public class CloudSharerImage extends CloudImageBase {

    private static final Uri BASE_URI = GalleryCloudUtils.SHARE_IMAGE_URI;
    public static final Path ITEM_PATH = Path.fromString("/com.miui.gallery.cloud.provider/sharer/image/item");
    /**
     * Base returned by getBaseUriForContentUri; it differs from BASE_URI, which is used for
     * queries.
     */
    static final Uri CLOUD_SHARE_IMAGE_URI = Uri.parse("content://com.miui.gallery.cloud.provider/sharer/image/item");

    public static CloudSharerImage newInstance(Path path, Cursor cursor) {
        CloudSharerImage item = new CloudSharerImage(path, cursor);
        item.postConstruct();
        return item;
    }

    public static CloudSharerImage newInstance(Path path, int id) {
        CloudSharerImage item = new CloudSharerImage(path, id);
        item.postConstruct();
        return item;
    }

    protected CloudSharerImage(Path path, Cursor cursor) {
        super(path, cursor, false);
    }

    protected CloudSharerImage(Path path, int id) {
        super(BASE_URI, path, id, false);
    }

    @Override
    protected Uri getBaseUri() {
        return BASE_URI;
    }

    public static Path getItemPath() {
        return ITEM_PATH;
    }

    @Override
    protected Uri getBaseUriForContentUri() {
        return CLOUD_SHARE_IMAGE_URI;
    }

}
