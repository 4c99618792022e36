package com.miui.gallery.provider.cache;

/**
 * A row that a provider cache keeps in memory, read by column index like a cursor:
 * {@link #getType} gives the column's Cursor.FIELD_TYPE_*, {@link #get} its value.
 */
public interface CacheItem {

    /**
     * @param raw true for the stored value itself, false for the value as a cursor shows it.
     */
    Object get(int column, boolean raw);

    int getType(int column);
}
