package com.miui.gallery.ui;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.provider.CloudUtils;

/**
 * Asks for a name and creates a local album with it; the listener hears the new album's id (negative when it
 * failed; a name conflict shows the album that holds the name).
 */
public class AlbumCreatorDialogFragment extends BaseAlbumOperationDialogFragment {

    public static AlbumCreatorDialogFragment newInstance() {
        return newInstance(null);
    }

    /** args: an optional default name under "key_album_default_name", handed on to the creation too. */
    public static AlbumCreatorDialogFragment newInstance(Bundle args) {
        AlbumCreatorDialogFragment fragment = new AlbumCreatorDialogFragment();
        if (args != null) {
            Bundle currentArgs = new Bundle();
            currentArgs.putAll(args);
            fragment.setArguments(currentArgs);
        }
        return fragment;
    }

    @Override
    public void parseArguments() {
        Bundle args = getArguments();
        mDefaultName = args == null ? "" : args.getString("key_album_default_name", "");
    }

    @Override
    public int getDialogTitle() {
        return R.string.create_new_album;
    }

    @Override
    public int getOperationFailedString() {
        return R.string.create_new_album_failed;
    }

    @Override
    public int getOperationSucceededString() {
        return 0;
    }

    @Override
    public String getOperationTag() {
        return "create_album";
    }

    @Override
    public Bundle execAlbumOperation(Context context, String value) {
        return CloudUtils.create(context, value, getArguments());
    }
}
