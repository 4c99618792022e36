package com.miui.gallery.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;

/**
 * The base of the screens that show one query's media as a list (people and groups, a journey): the subclass
 * gives the layout ({@link #getLayoutSource()}), its adapter and the query (uri, selection, arguments) that the
 * photo page opens on; the base inflates the layout and finds its grid ({@code R.id.grid}). Written from its
 * subclasses.
 */
public abstract class PhotoListFragmentBase<T> extends BaseMediaFragment {
    public GalleryRecyclerView mRecyclerView;

    public abstract T getAdapter();

    public abstract Uri getUri();

    public abstract String getSelection();

    public abstract String[] getSelectionArgs();

    public abstract int getLayoutSource();

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutSource(), container, false);
        mRecyclerView = view.findViewById(R.id.grid);
        return view;
    }
}
