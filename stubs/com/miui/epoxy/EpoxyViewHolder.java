package com.miui.epoxy;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the vendor's epoxy list library (com.miui.epoxy, not served by any registry; its API is not
 * Airbnb's epoxy): the holder of one model's view, with a lookup in that view.
 */
public class EpoxyViewHolder extends RecyclerView.ViewHolder {
    public EpoxyViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }
}
