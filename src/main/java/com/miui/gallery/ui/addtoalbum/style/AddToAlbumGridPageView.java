/*
 * Sets up the add-to-album page's RecyclerView with a grid layout manager whose column count and
 * span lookup come from the album grid config. The activity and adapter are given at construction,
 * the views are found in onInit, and later configuration changes reuse the same manager.
 */
package com.miui.gallery.ui.addtoalbum.style;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.adapter.GallerySimpleEpoxyAdapter;
import com.miui.gallery.ui.album.common.base.BaseViewBean;
import com.miui.gallery.ui.album.main.base.AbsAlbumPageView;
import com.miui.gallery.ui.album.main.base.config.AlbumPageConfig;

/**
 * The add-to-album page's list as a grid of album cells: as many columns as the album grid puts in the width,
 * the page's side padding; the columns follow a configuration change.
 */
public class AddToAlbumGridPageView extends AbsAlbumPageView {
    private final Activity mActivity;
    private final GallerySimpleEpoxyAdapter<BaseViewBean<?, ?>> mAdapter;
    /**
     * Stays null until onInit runs.
     */
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;

    public AddToAlbumGridPageView(Activity activity, GallerySimpleEpoxyAdapter<BaseViewBean<?, ?>> adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    @Override
    public void onInit(View root) {
        mRecyclerView = root.findViewById(R.id.recyclerViewList);
        // The first column count is read from the activity itself, since no configuration has
        // arrived yet.
        int spanCount = AlbumPageConfig.getAlbumGridSpanCount(mActivity);
        mLayoutManager = new GridLayoutManager(mActivity, spanCount);
        // The adapter's span lookup is built for this exact column count, so it must be replaced
        // whenever the count changes.
        mLayoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup(spanCount));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setPadding(AlbumPageConfig.getAddToAlbumConfig().getContentPaddingStart(), 0,
                AlbumPageConfig.getAddToAlbumConfig().getContentPaddingEnd(), 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Guards against a configuration change that arrives before onInit has made the layout
        // manager.
        if (mLayoutManager == null) {
            return;
        }
        // Here the count comes from the new configuration's width in dp rather than from the
        // activity. The lookup is rebuilt next, so it never keeps sizes made for the old count.
        int spanCount = AlbumPageConfig.getAlbumGridSpanCount(newConfig.screenWidthDp);
        mLayoutManager.setSpanCount(spanCount);
        mLayoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup(spanCount));
    }
}
