/*
 * Hosts a face page as a child fragment and passes menu, keyboard-shortcut and activity-result
 * events through to it. onCreate builds the child from this fragment's own arguments, gives it a
 * way to reach the action bar, and dismisses any merge dialog left attached under its tag. The
 * options menu shows exactly one of two mode-switch items, chosen from the child's display mode,
 * and a tap on either flips both before the child receives the item. The title is the album_name
 * argument formatted into a string resource.
 */
package com.miui.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.ui.renameface.PeopleFaceMergeDialogFragment;

import java.util.List;

public class FacePageContentFragment extends AlbumBaseFragment {
    public FacePageFragment mFaceFragment;
    public MenuItem mPhoto;
    public MenuItem mFace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child is created from this fragment's arguments and registered under the tag
        // "FacePage".
        mFaceFragment = (FacePageFragment) startFragment(tag -> {
            return FacePageFragment.newInstance(getArguments());
        }, "FacePage", false, true);
        mFaceFragment.setActionBarGetter(() -> getActionBar());

        // A merge dialog still found under this tag, for example one restored with the child
        // fragment manager, is closed here; the isAdded check skips a fragment that is found but
        // not attached.
        PeopleFaceMergeDialogFragment mergeFragment = (PeopleFaceMergeDialogFragment) getChildFragmentManager()
                .findFragmentByTag("PeopleFaceMergeDialogFragment");
        if (mergeFragment != null && mergeFragment.isAdded()) {
            mergeFragment.dismiss();
        }
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        setRootViewMargin();
        setActionBarTitle();
    }

    @Override
    public void onProvideKeyboardShortcuts(
            List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // The child's shortcut groups are added to the list before the base class adds its own.
        if(mFaceFragment!=null) {
            mFaceFragment.onProvideKeyboardShortcuts(data,menu,deviceId);
        }
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.face_album_menu, menu);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This needs mFaceFragment, which onCreate sets. In face display mode the photo item is
        // shown and the face item hidden; otherwise the reverse, so only one switch is visible
        // when both items exist.
        boolean needShowPhoto = mFaceFragment.isFaceDisplayMode();
        // The items are kept in fields so onOptionsItemSelected can flip their visibility without
        // a menu reference.
        mPhoto = menu.findItem(R.id.action_change_mode_to_photo);
        mFace = menu.findItem(R.id.action_change_mode_to_face);
        if (mPhoto != null) {
            mPhoto.setVisible(needShowPhoto);
        }
        if (mFace != null) {
            mFace.setVisible(!needShowPhoto);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled first and consumes the event, so the child never sees it.
        if(onOptionsItemSelectedHome(item)){
            return true;
        }
        // Tapping the photo item hides it and shows the face item, and the reverse for the face
        // item; in both cases the item is still passed on below.
        if (item.getItemId() == R.id.action_change_mode_to_photo) {
            if (mPhoto != null) {
                mPhoto.setVisible(false);
            }
            if (mFace != null) {
                mFace.setVisible(true);
            }
        } else if (item.getItemId() == R.id.action_change_mode_to_face) {
            if (mPhoto != null) {
                mPhoto.setVisible(true);
            }
            if (mFace != null) {
                mFace.setVisible(false);
            }
        }
        // When the child exists, its result is returned and the base class is not consulted.
        if (mFaceFragment != null)
            return mFaceFragment.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFaceFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getAlbumTitle() {
        Bundle bundle = getArguments();
        // With no arguments the title is empty. A missing album_name key passes null into the
        // format string.
        if (bundle == null) {
            return "";
        }
        return getString(R.string.face_album_title, bundle.getString("album_name"));
    }
}
