/*
 * Renames one album. newInstance packs the album id, its current name and the caller's source tag
 * into the arguments, and sets the listener. parseArguments reads those arguments back into
 * fields. execAlbumOperation then renames the album with that id to the typed value through
 * CloudUtils.renameAlbum.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.provider.CloudUtils;

/**
 * Renames a local album: the input shows its name; the listener hears the result (the album id, or a negative
 * code: -103/-105 when another album holds the name).
 */
public class AlbumRenameDialogFragment extends BaseAlbumOperationDialogFragment {

    public long mAlbumId;
    public String mSource;

    public static AlbumRenameDialogFragment newInstance(long albumId, String defaultName, String source,
            OnAlbumOperationListener listener) {
        AlbumRenameDialogFragment fragment = new AlbumRenameDialogFragment();
        Bundle args = new Bundle();
        args.putLong("key_album_id", albumId);
        args.putString("key_album_default_name", defaultName);
        args.putString("key_source", source);
        fragment.setArguments(args);
        fragment.setOnAlbumOperationListener(listener);
        return fragment;
    }

    @Override
    public void parseArguments() {
        Bundle args = requireArguments();
        // An absent id reads as -1, and execAlbumOperation passes it on unchanged.
        mAlbumId = args.getLong("key_album_id", -1);
        // With this key, the dialog's input starts out holding the album's present name.
        mDefaultName = args.getString("key_album_default_name");
        mSource = args.getString("key_source");
    }

    @Override
    public int getDialogTitle() {
        return R.string.rename_album;
    }

    @Override
    public int getOperationFailedString() {
        return R.string.rename_album_failed;
    }

    @Override
    public int getOperationSucceededString() {
        return R.string.rename_album_succeeded;
    }

    @Override
    public String getOperationTag() {
        return "rename_album";
    }

    @Override
    public Bundle execAlbumOperation(Context context, String value) {
        // mAlbumId is set only in parseArguments, so that must run before this call, or the id
        // stays 0.
        return CloudUtils.renameAlbum(context, mAlbumId, value);
    }
}
