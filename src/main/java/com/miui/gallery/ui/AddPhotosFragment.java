package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.picker.PickGalleryActivity;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;

/**
 * Adds photos to an album that was just made: a headless fragment opens the gallery's picker (any number of
 * items, their ids as result) and copies what the user picked into the album; the listener hears the ids that
 * were picked. Cancelling the picker adds nothing and tells nobody.
 */
public class AddPhotosFragment extends Fragment {
    private static final String TAG = "AddPhotosFragment";
    private static final String ARG_ALBUM_ID = "album_id";
    private static final String ARG_SHARE_ALBUM = "is_share_album";

    /** Told the ids of the photos that were added, and whether the album is a hidden one (never here). */
    public interface OnAddPhotosListener {
        void onAddPhotos(long[] ids, boolean hidden);
    }

    private OnAddPhotosListener mListener;
    private ActivityResultLauncher<Intent> mLauncher;

    public static void addPhotos(Fragment fragment, long albumId) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        add(fragment.getChildFragmentManager(), albumId, false, null);
    }

    public static void addPhotos(FragmentActivity activity, long albumId, OnAddPhotosListener listener) {
        addPhotos(activity, albumId, false, listener);
    }

    /** isShareAlbum: the picker opens as the share album's "add photos" picker. */
    public static void addPhotos(FragmentActivity activity, long albumId, boolean isShareAlbum,
            OnAddPhotosListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        add(activity.getSupportFragmentManager(), albumId, isShareAlbum, listener);
    }

    private static void add(FragmentManager manager, long albumId, boolean isShareAlbum, OnAddPhotosListener listener) {
        if (manager.isDestroyed()) {
            return;
        }
        AddPhotosFragment fragment = new AddPhotosFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ALBUM_ID, albumId);
        args.putBoolean(ARG_SHARE_ALBUM, isShareAlbum);
        fragment.setArguments(args);
        fragment.mListener = listener;
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // The copy runs in this fragment's child dialog, so it stays while that works.
                onPicked(result.getData());
            } else {
                removeSelf();
            }
        });
        if (savedInstanceState == null) {
            Intent intent = new Intent(requireContext(), PickGalleryActivity.class);
            intent.putExtra("pick-upper-bound", -1);
            intent.putExtra("pick-need-id", true);
            if (requireArguments().getBoolean(ARG_SHARE_ALBUM)) {
                intent.putExtra("picker_enter_type", PickGalleryActivity.EnterType.TYPE_SHARE_ALBUM_ADD_PHOTO);
            }
            mLauncher.launch(intent);
        }
    }

    @SuppressWarnings("unchecked")
    private void onPicked(Intent data) {
        ArrayList<Long> selected = (ArrayList<Long>) data.getSerializableExtra("pick-result-data");
        if (selected == null || selected.isEmpty()) {
            return;
        }
        long[] ids = new long[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i);
        }
        long albumId = requireArguments().getLong(ARG_ALBUM_ID);
        DefaultLogger.d(TAG, "add %d photos to album %d", ids.length, albumId);
        CopyMoveDialogFragment.show(this, albumId, ids, false, null);
        if (mListener != null) {
            mListener.onAddPhotos(ids, false);
        }
    }

    private void removeSelf() {
        if (isAdded() && !getParentFragmentManager().isDestroyed()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
