package com.miui.gallery.data;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.provider.GalleryContract;

/**
 * A media row of the shareImage table (the media of shared albums): its shared album is the row's albumId.
 * Written from its callers.
 */
public class DBShareImage extends DBImage {
    private String shareAlbumId;

    public DBShareImage(Cursor cursor) {
        super(cursor);
        int index = cursor.getColumnIndex("albumId");
        shareAlbumId = index < 0 ? null : cursor.getString(index);
    }

    @Override
    public Uri getBaseUri() {
        return GalleryContract.ShareImage.SHARE_URI;
    }

    @Override
    public boolean isShareItem() {
        return true;
    }

    @Override
    public String getShareAlbumId() {
        return shareAlbumId;
    }
}
