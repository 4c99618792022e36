package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import com.miui.gallery.glide.load.model.SecretFileModelLoader;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;

/**
 * The private album's page (the secret album, id -1000): behind the privacy check
 * ({@link AuthenticatePrivacyPasswordFragment}; the page closes unless it is confirmed), the album's media in the
 * album grid, their encrypted images decrypted for display ({@link SecretFileModelLoader}); a tap opens the photo page
 * in the secret entry, whose "Remove from private album" brings the item back.
 */
public class SecretAlbumFragment extends AlbumDetailFragmentBase {
    public static final long SECRET_ALBUM_ID = -1000L;
    private static final String KEY_UNLOCKED = "unlocked";
    private boolean mUnlocked;

    public static SecretAlbumFragment newInstance(String albumName) {
        Bundle args = new Bundle();
        args.putLong("album_id", SECRET_ALBUM_ID);
        args.putString("album_name", albumName);
        SecretAlbumFragment fragment = new SecretAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecretFileModelLoader.register(requireContext());
        mUnlocked = savedInstanceState != null && savedInstanceState.getBoolean(KEY_UNLOCKED);
        if (!mUnlocked) {
            AuthenticatePrivacyPasswordFragment.startAuthenticatePrivacyPassword(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != AuthenticatePrivacyPasswordFragment.REQUEST_CODE_AUTHENTICATE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            mUnlocked = true;
            reQuery();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_UNLOCKED, mUnlocked);
    }

    /** Nothing of the album shows until the check is passed. */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (mUnlocked) {
            super.onLoadFinished(loader, cursor);
        }
    }

    /** The media of every album, the secret one's among them (the media uri leaves it out). */
    @Override
    protected Uri getUri() {
        return GalleryContract.Media.URI_ALL;
    }

    @Override
    protected String getSelection() {
        return "localGroupId = ?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(SECRET_ALBUM_ID)};
    }

    @Override
    protected EnterTypeUtils.EnterType getEnterType() {
        return EnterTypeUtils.EnterType.FROM_SECRET;
    }
}
