package com.miui.gallery.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The plain holder of the gallery's lists: the item view, plus the inflation helpers that the
 * adapters use to make it.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /** Inflates the layout into the parent's context, not attached, and holds it. */
    public static BaseViewHolder create(ViewGroup parent, int layoutId) {
        return new BaseViewHolder(getInflater(parent.getContext()).inflate(layoutId, parent, false));
    }
}
