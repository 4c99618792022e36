package com.miui.gallery.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the gallery's list adapters: the context that they inflate with, the item at a position and the
 * two view types of a list (content, and none for a list without items).
 */
public abstract class BaseGalleryAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CONTENT = 1;

    protected final Context mContext;

    public BaseGalleryAdapter(Context context) {
        mContext = context;
    }

    /** The item at the position. */
    public abstract M getItem(int position);
}
