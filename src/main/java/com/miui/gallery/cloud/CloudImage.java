/*
 * Represents a cloud image owned by the user. Both factories construct the object and then call
 * postConstruct, so instances should come from newInstance rather than the protected constructors.
 * Queries use the shared cloud URI, while content URIs use the owner-image URI, whose path matches
 * ITEM_PATH.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.data.Path;

public class CloudImage extends CloudImageBase {
    private static final Uri BASE_URI = GalleryCloudUtils.CLOUD_URI;
    public static final Path ITEM_PATH = Path.fromString("/com.miui.gallery.cloud.provider/owner/image/item");
    static final Uri CLOUD_OWNER_IMAGE_URI = Uri.parse("content://com.miui.gallery.cloud.provider/owner/image/item");

    public static CloudImage newInstance(Path path, Cursor cursor) {
        CloudImage image = new CloudImage(path, cursor);
        image.postConstruct();
        return image;
    }

    public static CloudImage newInstance(Path path, int id) {
        CloudImage image = new CloudImage(path, id);
        image.postConstruct();
        return image;
    }

    protected CloudImage(Path path, Cursor cursor) {
        super(path, cursor, true);
    }

    protected CloudImage(Path path, int cloudId) {
        super(BASE_URI, path, cloudId, true);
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
        return CLOUD_OWNER_IMAGE_URI;
    }

    @Override
    public int getSupportedOperations() {
        // CloudImageBase clears the 0x20a bits, and 0x20a includes 0x200, so this re-enables the
        // 0x200 bit for owner images only.
        return super.getSupportedOperations() | 0x200;
    }
}
