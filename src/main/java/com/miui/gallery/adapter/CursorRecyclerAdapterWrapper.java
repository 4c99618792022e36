/*
 * Wraps an adapter that is both cursor-backed and item-addressable in a SimpleWrapperAdapter.
 * Cursor swaps, cursor and item lookups, ids and counts all go straight to the wrapped adapter, so
 * it stays the single source of data. The wrapper keeps no state besides that reference, and
 * callers reach the cursor through the wrapper.
 */
package com.miui.gallery.adapter;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter;

// works only for IBaseRecyclerAdapter and ICursorAdapter.
public abstract class CursorRecyclerAdapterWrapper<VH extends RecyclerView.ViewHolder, T extends RecyclerView.Adapter<VH> & ICursorAdapter & IBaseRecyclerAdapter<Cursor>> extends SimpleWrapperAdapter<VH> implements ICursorAdapter, IBaseRecyclerAdapter<Cursor> {
    public final T mWrapped;

    @Override
    public Cursor swapCursor(Cursor cursor) {
        return mWrapped.swapCursor(cursor);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount();
    }

    @Override
    public Cursor getItem(int i) {
        return mWrapped.getItem(i);
    }

    @Override
    public Cursor getCursor() {
        return mWrapped.getCursor();
    }

    public CursorRecyclerAdapterWrapper(T mWrapped) {
        super(mWrapped);
        this.mWrapped = mWrapped;
    }
}
