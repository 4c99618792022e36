package com.miui.gallery.util.creation;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;

/**
 * Makes the holder of a view type that ViewTypeManager gives: a title row or a creation entry.
 */
public class ViewHolderFactory {

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater, int viewType) {
        if (viewType == ViewTypeManager.VIEW_TYPE_TITLE) {
            return new CreationHolders.TitleHolder(inflater.inflate(R.layout.creation_card_title_item, parent, false));
        }
        return new CreationHolders.CreationHolder(inflater.inflate(R.layout.creation_card_item, parent, false));
    }
}
