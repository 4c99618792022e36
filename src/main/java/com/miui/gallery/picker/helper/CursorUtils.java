package com.miui.gallery.picker.helper;

import android.database.Cursor;

public class CursorUtils {
    /**
     * Both getters throw rather than return null when the column is absent, so the cursor's
     * projection must include it.
     */
    public static String getSha1(Cursor cursor) {
        final int index = cursor.getColumnIndex("sha1");
        if (index >= 0) {
            return cursor.getString(index);
        }
        throw new RuntimeException("key needed");
    }

    public static String getFaceId(Cursor cursor) {
        final int index = cursor.getColumnIndex("serverId");
        if (index >= 0) {
            return cursor.getString(index);
        }
        throw new RuntimeException("key needed");
    }

    /** The media row's id ("_id"). */
    public static long getId(Cursor cursor) {
        return cursor.getLong(requireColumn(cursor, "_id"));
    }

    /** The media id of a face row ("photo_id", the legacy face projection's name for it). */
    public static long getFacePhotoId(Cursor cursor) {
        return cursor.getLong(requireColumn(cursor, "photo_id"));
    }

    /** The video's duration as the media row stores it; 0 for an image or a cursor without the column. */
    public static long getDuration(Cursor cursor) {
        final int index = cursor.getColumnIndex("duration");
        return index >= 0 ? cursor.getLong(index) : 0L;
    }

    /** The file size in bytes; 0 for a cursor without the column. */
    public static long getSize(Cursor cursor) {
        final int index = cursor.getColumnIndex("size");
        return index >= 0 ? cursor.getLong(index) : 0L;
    }

    /** The media's MIME type; null for a cursor without the column. */
    public static String getMimeType(Cursor cursor) {
        final int index = cursor.getColumnIndex("mimeType");
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static int requireColumn(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        if (index >= 0) {
            return index;
        }
        throw new RuntimeException("key needed");
    }
}
