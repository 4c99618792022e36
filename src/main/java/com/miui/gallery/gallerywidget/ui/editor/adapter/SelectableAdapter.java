/*
 * Provides a base RecyclerView adapter that keeps a data list and a single selected index, where
 * -1 means nothing is selected. Subclasses supply the layout id and the holder. Each bound item
 * view carries its holder as a tag, and one shared click listener reads it back. That listener
 * first reports the click, then changes the selection if the position differs. Clicks and the
 * setSelectedItem overloads both end in handleIfChangeSelectedPosition, which refreshes the old
 * and new rows and notifies the selection listener.
 */
package com.miui.gallery.gallerywidget.ui.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SelectableAdapter<T> extends RecyclerView.Adapter<SelectableAdapter.SelectableViewHolder<T>> {

    public final Context mContext;
    public List<T> mDataList;
    /**
     * Holds -1 until the first selection. setDataList does not reset it.
     */
    public int mSelectedPosition = -1;
    public OnSelectedItemChangedListener mItemSelectedListener;
    public OnItemClickListener mItemClickListener;
    /**
     * The holder is recovered from the tag that onBindViewHolder sets. Its absolute adapter
     * position is read at click time, so it reflects moves made since binding.
     */
    public final View.OnClickListener mHolderClickListener = v -> {
        SelectableViewHolder<T> holder = (SelectableViewHolder<T>) v.getTag();
        int position = holder.getAbsoluteAdapterPosition();
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(position);
        }
        // Clicking the already selected item only reaches the click listener. Neither the rows nor
        // the selection listener are notified again.
        if (mSelectedPosition != position) {
            handleIfChangeSelectedPosition(position);
        }
    };


    public SelectableAdapter(Context context) {
        mContext = context;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /** The selected item (null while nothing is selected). */
    public T getSelectedItem() {
        return getItemData(mSelectedPosition);
    }

    public void setDataList(List<T> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public SelectableViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return getHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder<T> holder, int position) {
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(mHolderClickListener);
        // Every bind recomputes the selected state, so rebinding a row is enough to update its
        // highlight.
        holder.mSelectorView.setSelected(mSelectedPosition == position);
        holder.bindView(mDataList.get(holder.getAbsoluteAdapterPosition()));

    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Returns null for -1, which is the value before any selection, for any index past the end,
     * and while the list is null.
     */
    public T getItemData(int selectedPosition) {
        if (mDataList != null && selectedPosition >= 0 && selectedPosition < mDataList.size()) {
            return mDataList.get(selectedPosition);
        }
        return null;
    }

    public void setSelectedItem(T data) {
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }
        // Items are matched by identity (==), not equals. If no item matches, position stays 0 and
        // the first item is selected. For example, passing a value absent from a three-item list
        // selects index 0.
        int position = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i) == data) {
                position = i;
                break;
            }
        }
        handleIfChangeSelectedPosition(position);
    }

    /**
     * The position is passed on without a range check.
     */
    public void setSelectedItem(int position) {
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }
        handleIfChangeSelectedPosition(position);
    }


    /**
     * Notifies both the previous and the new row. The rows are rebound on a later layout pass, by
     * which time mSelectedPosition already holds the new value. The selection listener fires even
     * when the position is unchanged, which can happen through setSelectedItem.
     */
    public final void handleIfChangeSelectedPosition(int position) {
        notifyItemChanged(mSelectedPosition);
        notifyItemChanged(position);
        mSelectedPosition = position;
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected(mSelectedPosition);
        }
    }

    public abstract int getLayoutId(int viewType);

    public abstract SelectableViewHolder<T> getHolder(View view);

    public void setOnItemSelectedListener(OnSelectedItemChangedListener itemSelectedListener) {
        mItemSelectedListener = itemSelectedListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public abstract static class SelectableViewHolder<T> extends RecyclerView.ViewHolder {

        public final View mSelectorView;

        /**
         * getSelectorViewId is called from this constructor before subclass fields are assigned,
         * so implementations must not depend on those fields.
         */
        public SelectableViewHolder(View itemView) {
            super(itemView);
            mSelectorView = itemView.findViewById(getSelectorViewId());
        }

        public abstract int getSelectorViewId();

        public abstract void bindView(T data);
    }

    public interface OnSelectedItemChangedListener {
        void onItemSelected(int selectedPosition);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
