package com.miui.gallery.adapter

import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView

/**
 * The cursor of a cursor adapter: its rows are the items, the "_id" column their ids. A new
 * cursor rebinds the whole list.
 */
class CursorAdapterDelegate(private val adapter: RecyclerView.Adapter<*>) {
    private var cursor: Cursor? = null
    private var rowIdColumn = -1

    fun getCursor(): Cursor? = cursor

    /**
     * Puts in the new cursor and returns the old one, which the caller closes. The same cursor
     * again changes nothing and returns null.
     */
    fun swapCursor(newCursor: Cursor?): Cursor? {
        if (newCursor === cursor) {
            return null
        }
        val old = cursor
        cursor = newCursor
        rowIdColumn = newCursor?.getColumnIndex("_id") ?: -1
        adapter.notifyDataSetChanged()
        return old
    }

    fun getItemCount(): Int {
        val c = cursor
        return if (c == null || c.isClosed) 0 else c.count
    }

    /** The cursor moved to the position, or null when it has no such row. */
    fun getItem(position: Int): Cursor? {
        val c = cursor ?: return null
        return if (!c.isClosed && c.moveToPosition(position)) c else null
    }

    fun getItemId(position: Int): Long {
        val c = getItem(position)
        return if (c != null && rowIdColumn >= 0) c.getLong(rowIdColumn) else RecyclerView.NO_ID
    }
}
