package com.miui.gallery.sdk.download;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBShareImage;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;

/**
 * The uri adapter of the downloads: a download uri names a row of the cloud table (its media id), or, for a shared
 * album's item, of the shareImage table (a media id from ShareMediaManager).
 */
public class BaseUriAdapter implements IUriAdapter {

    @Override
    public DBImage getDBItemForUri(Uri uri) {
        try (Cursor cursor = queryRow(uri, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return isShareMedia(uri) ? new DBShareImage(cursor) : new DBCloud(cursor);
        }
    }

    /** Whether the uri names a shared album's item (a media id of the shareImage table). */
    static boolean isShareMedia(Uri uri) {
        try {
            return ShareMediaManager.isOtherShareMediaId(ContentUris.parseId(uri));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The row that the uri names: a shared item's media id is read from the shareImage table. */
    static Cursor queryRow(Uri uri, String[] projection) {
        if (isShareMedia(uri)) {
            return GalleryApp.sGetAndroidContext().getContentResolver().query(GalleryContract.ShareImage.SHARE_URI,
                    projection, "_id = ?", new String[]{String.valueOf(ShareMediaManager.getOriginalMediaId(
                            ContentUris.parseId(uri)))}, null);
        }
        return GalleryApp.sGetAndroidContext().getContentResolver().query(uri, projection, null, null, null);
    }
}
