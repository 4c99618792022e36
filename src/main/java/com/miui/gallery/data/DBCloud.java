package com.miui.gallery.data;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.provider.GalleryContract;

/**
 * A media row of the cloud table (the user's own media, local or synced).
 */
public class DBCloud extends DBImage {

    public DBCloud(String id) {
        super(id);
    }

    public DBCloud(Cursor cursor) {
        super(cursor);
    }

    @Override
    public Uri getBaseUri() {
        return GalleryContract.Cloud.CLOUD_URI;
    }

    @Override
    public boolean isShareItem() {
        return false;
    }
}
