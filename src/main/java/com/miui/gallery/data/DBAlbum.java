/*
 * Copies six album columns out of the cursor's current row once, at construction, so the object
 * keeps those values after the cursor moves on; the getters only return those copies.
 */
package com.miui.gallery.data;

import android.database.Cursor;

/**
 * A row of the album table, read from a cursor by column name (columns that the cursor lacks stay unset).
 */
public class DBAlbum {
    private String id;
    private String name;
    private String localPath;
    private long localFlag;
    private long attributes;
    private String serverId;

    /**
     * The cursor must already stand on a row, because the constructor never moves it.
     */
    public DBAlbum(Cursor cursor) {
        id = getString(cursor, "_id");
        name = getString(cursor, "name");
        localPath = getString(cursor, "localPath");
        localFlag = getLong(cursor, "localFlag");
        attributes = getLong(cursor, "attributes");
        serverId = getString(cursor, "serverId");
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column that the cursor lacks gives null.
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column and a NULL value both give 0, so a stored 0 cannot be told apart from
        // an absent one.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getLocalFlag() {
        return localFlag;
    }

    public long getAttributes() {
        return attributes;
    }

    public String getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        return "DBAlbum{" + id + ", " + localPath + ", localFlag=" + localFlag + "}";
    }
}
