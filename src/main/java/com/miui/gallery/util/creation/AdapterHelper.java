/*
 * Splits the work of a RecyclerView adapter for creation items into three helpers. ViewTypeManager
 * picks the view type for an item, and ViewHolderFactory builds the holder for that type.
 * DataBinder fills the holder and attaches the click listener.
 */
package com.miui.gallery.util.creation;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.widget.recyclerview.OnItemClickListener;

public class AdapterHelper {
    /**
     * Bundles view-type selection and holder creation. Binding goes separately through
     * mDataBinder.
     */
    public final AdapterHelperDelegate mAdapterHelperDelegate = new AdapterHelperDelegate();
    public final DataBinder mDataBinder = new DataBinder();

    public int getItemViewType(CreationModelAndTitle creationModelAndTitle) {
        return this.mAdapterHelperDelegate.getItemViewType(creationModelAndTitle);
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return this.mAdapterHelperDelegate.createViewHolder(viewGroup, i);
    }

    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, CreationModelAndTitle creationModelAndTitle, OnItemClickListener onItemClickListener) {
        // The click listener passes straight through to DataBinder, so whatever listener the
        // caller hands over is the one bound to the holder.
        this.mDataBinder.bindData(viewHolder, creationModelAndTitle, onItemClickListener);
    }

    public static class AdapterHelperDelegate {
        public final ViewHolderFactory mViewHolderFactory;
        public final ViewTypeManager mViewTypeManager;

        public AdapterHelperDelegate() {
            this.mViewTypeManager = new ViewTypeManager();
            this.mViewHolderFactory = new ViewHolderFactory();
        }

        public int getItemViewType(CreationModelAndTitle creationModelAndTitle) {
            return this.mViewTypeManager.determineViewType(creationModelAndTitle);
        }

        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
            // The inflater comes from the parent's context, so holders are inflated with the
            // context of the RecyclerView they will sit in.
            return this.mViewHolderFactory.createViewHolder(viewGroup, LayoutInflater.from(viewGroup.getContext()), i);
        }
    }
}
