/*
 * Makes owner-side ubifocus items build each sub-image cursor row as a DBOwnerSubUbiImage carrying
 * the given sub media type.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBOwnerSubUbiImage;

class CloudOwnerUbifocus extends CloudUbifocus {
    public CloudOwnerUbifocus(CloudMediaItem cloudMediaItem, Uri uri) {
        super(cloudMediaItem, uri);
    }

    protected DBImage createDBImage(Cursor cursor, int subMediaType) {
        return new DBOwnerSubUbiImage(cursor, subMediaType);
    }
}
