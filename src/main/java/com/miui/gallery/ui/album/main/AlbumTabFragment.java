package com.miui.gallery.ui.album.main;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.provider.GalleryContract;

/**
 * The albums page of the home screen: the gallery's albums (the album rows of the provider that are not
 * deleted: one a folder that the scanner found, with its name and path), by name.
 */
public class AlbumTabFragment extends GalleryFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 2;
    private static final String[] PROJECTION = {"_id", "name", "localPath"};

    private SimpleCursorAdapter mAdapter;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        mAdapter = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_2, null,
                new String[]{"name", "localPath"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(requireContext(), GalleryContract.Album.URI_ALL, PROJECTION, null, null,
                "name COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    /**
     * The page handles no key shortcut of its own.
     */
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return false;
    }
}
