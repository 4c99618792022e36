/*
 * Looks up an album row by its local path through the gallery content provider and turns the first
 * match into an OwnerAlbumEntry. The path match ignores case, and the cursor is closed on every
 * exit from the lookup.
 */
package com.miui.gallery.scanner.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.ScanContracts;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;

public class OwnerAlbumUtils {
    /**
     * The NOCASE collation lets a path that differs only in letter case match the same album row.
     */
    public static String ALBUM_PATH_WHERE = "localPath=? COLLATE NOCASE";

    public static OwnerAlbumEntry fromLocalPath(Context context, String path) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = GalleryContract.Album.URI;
            cursor = contentResolver.query(uri, ScanContracts.SQL.ALBUM_PROJECTION, ALBUM_PATH_WHERE, new String[]{path}, null);
            // A null cursor is raised as an error, unlike an empty result, which returns null.
            if (cursor == null) {
                throw new IllegalStateException("query album cursor null");
            } else if (cursor.moveToFirst()) {
                OwnerAlbumEntry entry = OwnerAlbumEntry.fromCursor(cursor);
                // Albums flagged 2 or -1 are switched to local flag 8 in the database and in the entry
                if (entry.mLocalFlag == 2 || entry.mLocalFlag == -1) {
                    ContentValues values = new ContentValues();
                    values.put("localFlag", Integer.valueOf(8));
                    // The update is keyed on the entry's id, so only the matched row changes.
                    SafeDBUtil.safeUpdate(context, uri, values, "_id=" + entry.mId, null);
                    entry.mLocalFlag = 8;
                }
                return entry;
            } else {
                return null;
            }
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
    }
}
