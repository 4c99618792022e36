/*
 * Puts an optional header view before and an optional footer view after another adapter's items,
 * and passes that adapter's change notices on, moved by the header count, so the list sees the
 * same changes at the shifted positions. Positions below the header count are the header,
 * positions past the wrapped items are the footer, and everything between maps to the wrapped
 * position by subtracting the header count. View types, ids, holder creation and binding all go
 * through that one mapping.
 */
package com.miui.gallery.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list's adapter so that header and footer views can stand before and after its items; with none, the
 * wrapped adapter's items are the list's, at the same positions and ids. Changes of the wrapped adapter reach the
 * list. Written from its caller (MediaCollectionFragment).
 */
public class SimpleHeaderFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both reserved types sit at the very bottom of the int range to keep clear of the wrapped
     * adapter's own view types; a wrapped type equal to either would be created as a header or
     * footer holder.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mWrapped;
    private View mHeader;
    private View mFooter;

    public SimpleHeaderFooterWrapperAdapter(RecyclerView.Adapter<?> wrapped) {
        mWrapped = wrapped;
        // Stable ids follow the wrapped adapter's, since getItemId passes its ids through
        // unchanged.
        setHasStableIds(wrapped.hasStableIds());
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                // With a header, wrapped item 0 is list position 1, so a change at 3 for 2 items
                // is reported at 4 for 2.
                notifyItemRangeChanged(start + getHeaderCount(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + getHeaderCount(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + getHeaderCount(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from + getHeaderCount(), to + getHeaderCount());
            }
        });
    }

    public RecyclerView.Adapter<?> getWrappedAdapter() {
        return mWrapped;
    }

    /**
     * The header takes at most one position: 1 when a header view is held, else 0.
     */
    private int getHeaderCount() {
        return mHeader != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + mWrapped.getItemCount() + (mFooter != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        int inner = position - getHeaderCount();
        // Past the wrapped items only the footer position remains: with a header and 5 wrapped
        // items, position 6 has inner 5, which is not below 5, so it gives TYPE_FOOTER.
        return inner < mWrapped.getItemCount() ? mWrapped.getItemViewType(inner) : TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        int inner = position - getHeaderCount();
        // Header and footer positions fall outside the wrapped range and get NO_ID.
        return inner >= 0 && inner < mWrapped.getItemCount() ? mWrapped.getItemId(inner) : RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            // Header and footer holders wrap the held view itself rather than inflating a new one.
            return new RecyclerView.ViewHolder(viewType == TYPE_HEADER ? mHeader : mFooter) {
            };
        }
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int inner = position - getHeaderCount();
        // Header and footer holders need no binding, so only wrapped positions are passed on, as
        // the wrapped adapter's own positions.
        if (inner >= 0 && inner < mWrapped.getItemCount()) {
            mWrapped.onBindViewHolder(holder, inner);
        }
    }
}
