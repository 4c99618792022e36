/*
 * Each of the four callbacks maps straight onto the matching RecyclerView.Adapter notify call,
 * passing positions and counts through unchanged, so the adapter can animate just the touched
 * ranges.
 */
package com.miui.gallery.widget.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands a list diff's updates to an adapter as item range notices.
 */
public final class AdapterListUpdateCallback implements ListUpdateCallback {
    @NonNull
    private final RecyclerView.Adapter<?> mAdapter;

    public AdapterListUpdateCallback(@NonNull RecyclerView.Adapter<?> adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        mAdapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        mAdapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        mAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        // The payload is passed on as given; a non-null payload lets the adapter bind only the
        // changed parts of each item in the range.
        mAdapter.notifyItemRangeChanged(position, count, payload);
    }
}
