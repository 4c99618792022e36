package com.miui.gallery.util;

import android.database.Cursor;

/** Reading a cursor's current row without throwing on a column that it lacks. */
public class CursorUtils {

    private CursorUtils() {
    }

    /** The text of the column at the index; null when the cursor is null, the index outside its columns or the value null. */
    public static String getCursorString(Cursor cursor, int index) {
        if (cursor == null || index < 0 || index >= cursor.getColumnCount() || cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }
}
