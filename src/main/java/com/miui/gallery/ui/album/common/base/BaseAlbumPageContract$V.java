package com.miui.gallery.ui.album.common.base;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.epoxy.EpoxyAdapter;

/**
 * The album page (its view side) that a {@link com.miui.gallery.ui.album.common.BaseAlbumPageView} lays out: the
 * page's activity, list and adapter, the list's padding, and whether the page has any albums to show.
 */
public interface BaseAlbumPageContract$V {
    Activity getActivity();

    RecyclerView getRecyclerView();

    EpoxyAdapter getAdapter();

    /** Sets the padding of the page's list (px). */
    void setRecyclerviewPadding(int left, int top, int right, int bottom);

    /** Whether the page has no albums to show. */
    boolean isEmptyDatas();
}
