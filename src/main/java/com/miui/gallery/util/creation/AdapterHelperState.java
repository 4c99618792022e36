/*
 * Holds the list of creation items and answers position-based adapter calls. It turns each
 * position into its CreationModelAndTitle and hands that to CreationAdapterDelegate. The same
 * clickHandler is passed on every bind. setOnItemClickListener only changes the listener that the
 * handler holds.
 */
package com.miui.gallery.util.creation;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.widget.recyclerview.OnItemClickListener;

import java.util.List;

public class AdapterHelperState {
    public final List<CreationModelAndTitle> dataLists;
    public final CreationAdapterDelegate delegate;
    public final ItemClickHandler clickHandler;

    public AdapterHelperState(List<CreationModelAndTitle> list) {
        this.dataLists = list;
        this.delegate = new CreationAdapterDelegate();
        this.clickHandler = new ItemClickHandler();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickHandler.setListener(onItemClickListener);
    }

    /**
     * Updates only the first item whose model has the given creationId, then returns. Items with a
     * null model are skipped, and a null list changes nothing.
     */
    public void setInformation(int creationId, String information) {
        CreationModel creationModel;
        List<CreationModelAndTitle> list = this.dataLists;
        if (list != null) {
            for (CreationModelAndTitle creationModelAndTitle : list) {
                if (!((creationModel = creationModelAndTitle.getCreationModel()) == null || creationModel.creationId != creationId)) {
                    creationModel.informationString = information;
                    return;
                }
            }
        }
    }

    /**
     * A position outside the list yields Integer.MIN_VALUE instead of throwing.
     */
    public int getItemViewType(int i) {
        if (i < 0 || i >= this.dataLists.size()) {
            return Integer.MIN_VALUE;
        }
        return this.delegate.getItemViewType(this.dataLists.get(i));
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return this.delegate.createViewHolder(viewGroup, i);
    }

    /**
     * The position must lie within the list, because List.get throws IndexOutOfBoundsException
     * otherwise.
     */
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        this.delegate.bindViewHolder(viewHolder, this.dataLists.get(i), this.clickHandler);
    }

    public int getItemCount() {
        List<CreationModelAndTitle> list = this.dataLists;
        if (list == null) {
            return 0;
        }
        return list.size();
    }
}
