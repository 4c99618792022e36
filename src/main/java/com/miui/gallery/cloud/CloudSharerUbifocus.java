/*
 * A Ubifocus item for share images that builds each sub-image row as a DBShareSubUbiImage and
 * passes its parent and base URI to the base class unchanged.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBShareSubUbiImage;

class CloudSharerUbifocus extends CloudUbifocus {

    public CloudSharerUbifocus(CloudMediaItem parent, Uri baseUri) {
        super(parent, baseUri);
    }

    @Override
    protected DBImage createDBImage(Cursor subUbiCursor, int imageCount) {
        return new DBShareSubUbiImage(subUbiCursor, imageCount);
    }

}
