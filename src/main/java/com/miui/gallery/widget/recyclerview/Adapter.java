/*
 * Base RecyclerView adapter that routes item clicks to one listener. Binding stamps each item view
 * with its position as a tag and sets the adapter as its click handler, and onClick reads that tag
 * back along with the parent RecyclerView.
 */
package com.miui.gallery.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener {
    public LayoutInflater mInflater;
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @CallSuper
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The inflater exists only while attached, so getInflater returns null before attach and
        // after detach.
        mInflater = LayoutInflater.from(recyclerView.getContext());
    }

    @CallSuper
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mInflater = null;
    }

    @CallSuper
    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(position);
    }

    public final LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Relies on the Integer position tag set during binding, and on the item view's direct
            // parent being the RecyclerView.
            mOnItemClickListener.OnItemClick((RecyclerView) v.getParent(), v, (Integer) v.getTag());
        }
    }
}
