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
}
