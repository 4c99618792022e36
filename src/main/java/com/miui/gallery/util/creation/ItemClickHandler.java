package com.miui.gallery.util.creation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.widget.recyclerview.OnItemClickListener;

/**
 * The creation list's click listener that stays with the adapter: the bound rows call it, and it
 * hands each click to the listener set last (none set: the click is not handled).
 */
public class ItemClickHandler implements OnItemClickListener {
    public OnItemClickListener mListener;

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean OnItemClick(RecyclerView parent, View view, int position) {
        OnItemClickListener listener = this.mListener;
        return listener != null && listener.OnItemClick(parent, view, position);
    }
}
