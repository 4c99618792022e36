package com.miui.gallery.util.cloudimageloader;

import android.content.ContentUris;
import android.net.Uri;

import com.miui.gallery.provider.GalleryContract;

/**
 * The uri under which a cloud item is downloaded: the content uri of its row in the gallery provider's cloud
 * table, from which the downloader reads the item by its id.
 */
public class CloudUriAdapter {
    private CloudUriAdapter() {
    }

    public static Uri getDownloadUri(long id) {
        return ContentUris.withAppendedId(GalleryContract.Cloud.CLOUD_URI, id);
    }
}
