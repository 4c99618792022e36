package com.miui.gallery.scanner.core.model;

import android.database.Cursor;

/**
 * An album row of the cloud table (serverType 0) as the scanner finds it by its folder path; the cursor
 * columns are ScanContracts.SQL.ALBUM_PROJECTION.
 */
public class OwnerAlbumEntry extends OwnerEntry implements IAlbumEntry {
    public String mPath;
    public long mAttributes;
    /** The album's server id; empty while the album has not been synced. */
    public String mServerID;

    public static OwnerAlbumEntry fromCursor(Cursor cursor) {
        OwnerAlbumEntry entry = new OwnerAlbumEntry();
        entry.mId = cursor.getLong(0);
        entry.mLocalFlag = cursor.getInt(1);
        entry.mServerStatus = cursor.getString(2);
        entry.mDateModified = cursor.getLong(3);
        entry.mPath = cursor.getString(4);
        entry.mAttributes = cursor.getLong(5);
        entry.mServerID = cursor.getString(6);
        return entry;
    }
}
