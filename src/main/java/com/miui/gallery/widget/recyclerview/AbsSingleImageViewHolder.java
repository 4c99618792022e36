package com.miui.gallery.widget.recyclerview;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.miui.gallery.ui.MicroThumbGridItem;

/**
 * The holder of one media cell of a grouped grid: the cell (mView) and, once bound, the grid item
 * it shows (mGridItem). Subclasses bind the media from its group and child position.
 */
public abstract class AbsSingleImageViewHolder extends AbsViewHolder {
    protected final MicroThumbGridItem mView;
    protected final Lifecycle mLifecycle;
    protected MicroThumbGridItem mGridItem;

    public AbsSingleImageViewHolder(View view, Lifecycle lifecycle) {
        super(view);
        mView = (MicroThumbGridItem) view;
        mLifecycle = lifecycle;
    }
}
