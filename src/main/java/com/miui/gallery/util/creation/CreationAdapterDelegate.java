/*
 * Forwards item-based view-type, holder-creation and binding calls unchanged to an AdapterHelper
 * it owns. This puts one layer between AdapterHelperState and the helpers that do the work.
 */
package com.miui.gallery.util.creation;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.widget.recyclerview.OnItemClickListener;

public class CreationAdapterDelegate {
    public final AdapterHelper helper = new AdapterHelper();

    public int getItemViewType(CreationModelAndTitle creationModelAndTitle) {
        return this.helper.getItemViewType(creationModelAndTitle);
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return this.helper.createViewHolder(viewGroup, i);
    }

    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, CreationModelAndTitle creationModelAndTitle, OnItemClickListener onItemClickListener) {
        this.helper.bindViewHolder(viewHolder, creationModelAndTitle, onItemClickListener);
    }
}
