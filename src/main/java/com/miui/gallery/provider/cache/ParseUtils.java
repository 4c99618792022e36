package com.miui.gallery.provider.cache;

import android.database.Cursor;

/** Reads a cursor's column as an object: null where the column holds NULL, instead of the cursor's 0. */
public class ParseUtils {
    public static Long getLong(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : cursor.getLong(column);
    }

    public static String getString(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : cursor.getString(column);
    }
}
