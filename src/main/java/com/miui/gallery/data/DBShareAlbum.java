package com.miui.gallery.data;

import android.database.Cursor;

/**
 * A row of the table of albums that others share, read from a cursor by column name (a column that the cursor lacks
 * stays null): its _id, and the person of a baby album. Written from its callers.
 */
public class DBShareAlbum {
    private final String id;
    private final String peopleId;

    public DBShareAlbum(Cursor cursor) {
        id = getString(cursor, "_id");
        peopleId = getString(cursor, "peopleId");
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public String getId() {
        return id;
    }

    public String getPeopleId() {
        return peopleId;
    }
}
