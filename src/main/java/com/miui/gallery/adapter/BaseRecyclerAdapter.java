/*
 * A RecyclerView adapter base that makes each subclass map a position to its model M through
 * getItem.
 */
package com.miui.gallery.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.widget.recyclerview.BaseViewHolder;

public abstract class BaseRecyclerAdapter<M,VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> implements IBaseRecyclerAdapter<M> {
    @Override
    public abstract M getItem(int i);


}
