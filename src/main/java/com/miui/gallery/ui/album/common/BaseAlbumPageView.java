package com.miui.gallery.ui.album.common;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.epoxy.EpoxyAdapter;
import com.miui.gallery.ui.album.common.base.BaseAlbumPageContract$V;
import com.miui.gallery.ui.album.main.base.AbsAlbumPageView;

/**
 * A page view that lays out the list of an album page (the page given as its parent): on init it sets up the
 * page's list ({@link #onInitRecyclerView}) and adds the view's item decorations to it.
 */
public abstract class BaseAlbumPageView extends AbsAlbumPageView {
    private final BaseAlbumPageContract$V mParent;

    public BaseAlbumPageView(BaseAlbumPageContract$V view) {
        mParent = view;
    }

    public abstract void onInitRecyclerView(RecyclerView recyclerView);

    public abstract RecyclerView.ItemDecoration[] getRecyclerViewDecorations();

    public abstract RecyclerView.LayoutManager getLayoutManager();

    @Override
    public void onInit(View root) {
        RecyclerView recyclerView = getRecyclerView();
        onInitRecyclerView(recyclerView);
        RecyclerView.ItemDecoration[] decorations = getRecyclerViewDecorations();
        if (decorations != null) {
            for (RecyclerView.ItemDecoration decoration : decorations) {
                recyclerView.addItemDecoration(decoration);
            }
        }
    }

    public BaseAlbumPageContract$V getParent() {
        return mParent;
    }

    public Activity getActivity() {
        return mParent.getActivity();
    }

    public RecyclerView getRecyclerView() {
        return mParent.getRecyclerView();
    }

    public EpoxyAdapter getAdapter() {
        return mParent.getAdapter();
    }
}
