/*
 * Generic RecyclerView adapter that keeps one selected position, starting at 0. It shows the
 * selection through the item view's selected state and its iv_selected child. Each item view
 * carries its holder in a tag, so the adapter, acting as click listener, can find it. A click on
 * an unselected item asks ItemSelectChangeListener and moves the selection only when it returns
 * true. A repeat click just informs the listener. Selection changes go out as payload updates, so
 * only selection state and the payload bindView run. Subclasses supply the layout id and holder.
 */
package com.miui.gallery.gallerywidget.ui.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseHolder<T>> implements View.OnClickListener {
    public Context mContext;
    public List<T> mList;
    public ItemSelectChangeListener mItemSelectChangeListener;
    public int mSelectedItemPosition = 0;  // 当前选中的位置
    /**
     * -1 until the first selection change; after that it holds the previous position.
     */
    public int mLastSelectedItemPosition = -1;

    /**
     * @param position 选中的位置， 默认选中第一个，如需要修改，通过此接口来调整
     */
    public void setSelectedItemPosition(int position) {
        if (position == mSelectedItemPosition) {
            return;
        }
        mLastSelectedItemPosition = mSelectedItemPosition;
        mSelectedItemPosition = position;
        // Both rows get a payload, so onBindViewHolder takes its payload branch instead of a full
        // rebind.
        notifyItemChanged(mLastSelectedItemPosition, true);
        notifyItemChanged(mSelectedItemPosition, true);
    }

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public abstract static class BaseHolder<T> extends RecyclerView.ViewHolder {
        public View mSelected;
        public BaseHolder(View itemView) {
            super(itemView);
            // The onClick handler relies on this tag to recover the holder from the clicked view.
            itemView.setTag(R.id.item_root, this);
            // Every item layout needs an iv_selected view, because setSelected uses mSelected
            // without a null check.
            mSelected = itemView.findViewById(R.id.iv_selected);
        }

        public abstract void bindView(T item, int position);

        /**
         * The default payload bind does nothing; subclasses override it to react to selection
         * changes.
         */
        public void bindView(T t, int position, Object payloads) {
            //do nothing
        }
    }

    public interface ItemSelectChangeListener {
        /**
         * @param isSelectChanged 是否点击了未选中的item
         * @return 返回是否后续是否选中，某些情况不允许选中
         */
        boolean onItemSelect(miuix.recyclerview.widget.RecyclerView parent, BaseAdapter.BaseHolder holder, int position, boolean isSelectChanged);
    }

    public void setItemSelectChangeListener(ItemSelectChangeListener l) {
        mItemSelectChangeListener = l;
    }

    public abstract BaseHolder<T> getHolder(View itemView);

    public abstract int getLayoutId(int viewType);

    public void setList(List<T> list) {
        this.mList = list;
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public BaseHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return getHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, int position) {
        // The adapter itself is the click listener for every row.
        holder.itemView.setOnClickListener(this);
        setSelected(holder, position == mSelectedItemPosition);
        holder.bindView(getItemData(position), position);
    }

    /**
     * 可以调用这个方法来修改当前选中的item
     */
    public void setSelectedItem(T item) {
        // The match uses reference identity (==). An item not found selects position 0, and
        // getList must not be null.
        int position = 0;
        for (int i = 0; i < getList().size(); i++) {
            if (getItemData(i) == item) {
                position = i;
                break;
            }
        }
        setSelectedItemPosition(position);
    }

    public final void setSelected(BaseHolder holder, boolean b) {
        holder.itemView.setSelected(b);
        holder.mSelected.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, int position, List<Object> payloads) {
        // A non-empty payload updates only the selection and calls the payload bindView. An empty
        // one falls through to the full two-argument bind.
        if (payloads != null && payloads.size() > 0) {
            setSelected(holder, position == mSelectedItemPosition);
            holder.bindView(getItemData(position), position, payloads);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * 点击未选中的item时由监听决定是否选中，点击已选中的item时只通知监听
     */
    @Override
    public void onClick(View v) {
        // The item view's direct parent must be a miuix RecyclerView, since it is cast and passed
        // to the listener.
        BaseHolder viewHolder = ((BaseHolder) v.getTag(R.id.item_root)); // 通过tag取得被点击item的holder
        int position = viewHolder.getAdapterPosition();
        boolean isClickTwice = mSelectedItemPosition == position;
        if (!isClickTwice) {
            // With no listener set, clicks on other items never change the selection.
            if (mItemSelectChangeListener != null
                    && mItemSelectChangeListener.onItemSelect((miuix.recyclerview.widget.RecyclerView) (v.getParent()), viewHolder, position, true)) {
                setSelectedItemPosition(position);
            }
        } else if (mItemSelectChangeListener != null) {
            mItemSelectChangeListener.onItemSelect((miuix.recyclerview.widget.RecyclerView) (v.getParent()), viewHolder, position, false);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItemData(int position) {
        // Out-of-range positions and a missing list give null rather than an exception.
        if (mList == null || position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }
}
