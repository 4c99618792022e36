/*
 * Card-group RecyclerView adapter for creation entries. Type, holder creation, binding and count
 * are delegated to AdapterHelperState. Stable item ids and card grouping are computed here
 * directly from the item list.
 */
package com.miui.gallery.util.creation;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.widget.recyclerview.OnItemClickListener;

import java.util.List;

import miuix.recyclerview.card.CardGroupAdapter;

public class CreationCardAdapter extends CardGroupAdapter<RecyclerView.ViewHolder> {
    public final AdapterHelperState mState;

    @Override
    public void setHasStableIds() {
    }

    public CreationCardAdapter(List<CreationModelAndTitle> list) {
        this.mState = new AdapterHelperState(list);
        // Stable ids are switched on, so getItemId must return the same id for the same entry
        // across data changes.
        setHasStableIds(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mState.setOnItemClickListener(onItemClickListener);
    }

    public void setInformation(int creationId, String information) {
        this.mState.setInformation(creationId, information);
    }

    public int getItemViewType(int i) {
        return this.mState.getItemViewType(i);
    }

    /**
     * With a null model, the position is the id. A media editor function with a non-null function
     * tag uses the tag's hashCode. Every other entry uses creationId, so a model with creationId 5
     * gets id 5.
     */
    public long getItemId(int i) {
        int id;
        CreationModel creationModel = this.mState.dataLists.get(i).getCreationModel();
        if (creationModel == null) {
            return (long) i;
        }
        if (!creationModel.isMediaEditorFunction || creationModel.functionModel == null || creationModel.functionModel.getFunctionTag() == null) {
            id = creationModel.creationId;
        } else {
            id = creationModel.functionModel.getFunctionTag().hashCode();
        }
        return (long) id;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return this.mState.createViewHolder(viewGroup, i);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        this.mState.bindViewHolder(viewHolder, i);
    }

    /**
     * Items of type 1 or 3 are mapped to Integer.MIN_VALUE. Every other type is its own group, so
     * two items of type 2 share group 2.
     */
    public int getItemViewGroup(int i) {
        int type = this.mState.dataLists.get(i).getType();
        if (type == 1 || type == 3) {
            return Integer.MIN_VALUE;
        }
        return type;
    }

    public int getItemCount() {
        return this.mState.getItemCount();
    }
}
