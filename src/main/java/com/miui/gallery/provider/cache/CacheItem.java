package com.miui.gallery.provider.cache;

import android.database.Cursor;

/**
 * A row that a provider cache keeps in memory, read by column index like a cursor:
 * {@link #getType} gives the column's Cursor.FIELD_TYPE_*, {@link #get} its value.
 */
public interface CacheItem {

    /**
     * @param raw true for the stored value itself, false for the value as a cursor shows it.
     */
    Object get(int column, boolean raw);

    /** By default a stored string is a string column, a null value null and any other value an integer. */
    default int getType(int column) {
        Object value = get(column, true);
        if (value == null) {
            return Cursor.FIELD_TYPE_NULL;
        }
        return value instanceof String ? Cursor.FIELD_TYPE_STRING : Cursor.FIELD_TYPE_INTEGER;
    }
}
