package com.miui.gallery.adapter;

import android.content.Context;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the gallery's list adapters over items of type M: the context they inflate with, the
 * item at a position, the two view types of a list (content, and none for a list without items)
 * and the files that an item shows, per position. An adapter whose items have no such file keeps
 * the defaults (none).
 */
public abstract class BaseGalleryAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements IBaseRecyclerAdapter<M> {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CONTENT = 1;

    protected final Context mContext;

    public BaseGalleryAdapter(Context context) {
        mContext = context;
    }

    /** The item at the position. */
    @Override
    public abstract M getItem(int position);

    /** The size in bytes of the item's file; 0 when unknown. */
    public long getFileLength(int position) {
        return 0;
    }

    public String getOriginFilePath(int position) {
        return null;
    }

    public String getThumbFilePath(int position) {
        return null;
    }

    public String getMicroThumbFilePath(int position) {
        return null;
    }

    /** The uri that the item's file downloads from; null for an item that is only on the device. */
    public Uri getDownloadUri(int position) {
        return null;
    }
}
