package com.miui.gallery.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The old app's cursor helpers (written from their callers, the cloud album entries and media items): a column's
 * string that tolerates a missing column, and the row of one item by id.
 */
public class GalleryDBHelper {
    /** The column's string; null when the column is NULL or the cursor has no such column. */
    public static String getCursorString(Cursor cursor, int column) {
        if (column < 0 || column >= cursor.getColumnCount() || cursor.isNull(column)) {
            return null;
        }
        return cursor.getString(column);
    }

    /** The rows of uri whose idColumn equals id (the id is passed as an argument). */
    public static Cursor getItemCursor(ContentResolver resolver, Uri uri, String[] projection, String idColumn, long id) {
        return resolver.query(uri, projection, idColumn + "=?", new String[]{String.valueOf(id)}, null);
    }

    /** Whether the uri names a row of the MediaStore's internal volume. */
    public static boolean isInternalMedia(Uri uri) {
        return uri != null && MediaStore.AUTHORITY.equals(uri.getAuthority()) && !uri.getPathSegments().isEmpty()
                && "internal".equals(uri.getPathSegments().get(0));
    }

    /** The file (_data) of the row of baseUri whose _id is id; null when there is none. */
    public static String findFilePathById(Uri baseUri, String id) {
        return GalleryUtils.safeQuery(baseUri, new String[]{MediaStore.MediaColumns.DATA}, "_id = ?",
                new String[]{id}, null, cursor -> cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null);
    }
}
