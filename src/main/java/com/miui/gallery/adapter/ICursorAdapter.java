package com.miui.gallery.adapter;

import android.database.Cursor;

/**
 * An adapter whose items are the rows of a cursor.
 */
public interface ICursorAdapter {
    /** Puts in the new cursor and returns the old one (not closed), or null. */
    Cursor swapCursor(Cursor cursor);

    Cursor getCursor();
}
