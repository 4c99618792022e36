/*
 * A RecyclerView that reports item clicks through its own listener. setAdapter and swapAdapter
 * hide the caller's adapter inside a wrapper that forwards every adapter call and hooks a shared
 * click listener onto each item view it creates. getAdapter unwraps it, so callers get back their
 * own adapter. A click takes the item's adapter position from the view's layout params and reports
 * that position together with the wrapped adapter's item id.
 */
package com.miui.gallery.editor.photo.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SimpleRecyclerView extends RecyclerView {

    private OnItemClickListener mItemClickListener;

    /**
     * One instance is shared by all item views; the clicked view identifies the item.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // The position comes from the item view's RecyclerView layout params at click time, so
            // no position needs to be stored on the view.
            final int position = lp.getAbsoluteAdapterPosition();
            mItemClickListener.onItemClick(SimpleRecyclerView.this,  v,
                    position, getAdapter().getItemId(position));
        }
    };

    public SimpleRecyclerView(Context context) {
        super(context);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }


    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        if(adapter == null){
            super.swapAdapter(null, removeAndRecycleExistingViews);
        } else {
            // Each call makes a new wrapper. Null passes through unwrapped, so clearing the
            // adapter still works.
            super.swapAdapter(new AdapterWrapper(adapter), removeAndRecycleExistingViews);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if(adapter == null){
            super.setAdapter(null);
        } else {
            super.setAdapter(new AdapterWrapper(adapter));
        }
    }

    @Override
    public Adapter getAdapter() {
        Adapter adapter = super.getAdapter();
        // Unwraps, so callers, including the click handler's getItemId lookup, work with the
        // adapter they supplied.
        return adapter instanceof AdapterWrapper ? ((AdapterWrapper)adapter).mWrapped : adapter;
    }


    private class AdapterWrapper extends RecyclerView.Adapter {
        private RecyclerView.Adapter mWrapped;

        AdapterWrapper(RecyclerView.Adapter adapter) {
            mWrapped = adapter;
            // super is used so the wrapper's own stable-id flag, which the RecyclerView reads,
            // copies the wrapped adapter's flag. The overridden setHasStableIds only forwards, so
            // stable ids should be set on the adapter before it is passed in.
            super.setHasStableIds(adapter.hasStableIds());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final ViewHolder holder = mWrapped.onCreateViewHolder(viewGroup, viewType);
            // This replaces any click listener the wrapped adapter set on itemView in its own
            // onCreateViewHolder.
            holder.itemView.setOnClickListener(mOnClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            mWrapped.onBindViewHolder(viewHolder, position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
            mWrapped.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            mWrapped.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return mWrapped.onFailedToRecycleView(holder);
        }

        @Override
        public int getItemViewType(int position) {
            return mWrapped.getItemViewType(position);
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            mWrapped.setHasStableIds(hasStableIds);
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
        public void onViewAttachedToWindow(ViewHolder holder) {
            mWrapped.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            mWrapped.onViewDetachedFromWindow(holder);
        }

        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // Observers are registered on the wrapped adapter, so notify calls made on the
            // caller's adapter reach the RecyclerView directly.
            mWrapped.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mWrapped.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mWrapped.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mWrapped.onDetachedFromRecyclerView(recyclerView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SimpleRecyclerView recyclerView, View view, int position, long id);
    }
}
