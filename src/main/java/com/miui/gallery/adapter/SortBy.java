package com.miui.gallery.adapter;

/**
 * What an album's media are sorted by.
 */
public enum SortBy {
    CREATE_DATE,
    UPDATE_DATE,
    NAME,
    SIZE
}
