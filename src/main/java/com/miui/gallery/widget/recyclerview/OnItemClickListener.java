package com.miui.gallery.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Hears a click on an item of a gallery list; true when it handled the click. */
public interface OnItemClickListener {
    boolean OnItemClick(RecyclerView parent, View view, int position);
}
