package com.miui.gallery.adapter;

/**
 * 规范 RecyclerView Adapter 标准接口
 */
public interface IBaseRecyclerAdapter<T> {
    /**
     * Returns the data item at this adapter position.
     */
    T getItem(int position);
}
