/*
 * Hosts a share-album detail screen whose content lives in a fragment declared in the layout. The
 * activity looks that fragment up once in onCreate, then forwards to it menu creation and
 * selection, keyboard shortcuts, activity results and fragments attached later. The fragment also
 * answers the tap-share questions, so tap share is offered only while the fragment exists and its
 * album is not hidden.
 */
package com.miui.gallery.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.share.tapshare.TapShareData;

import java.util.List;

public class ShareAlbumDetailActivity extends BaseActivity {
    public ShareAlbumDetailFragment mAlbumDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_album_detail_activity);
        // The fragment comes from the layout inflated just above, so this lookup must follow
        // setContentView. Every later delegation uses this reference.
        mAlbumDetailFragment = (ShareAlbumDetailFragment) getSupportFragmentManager().findFragmentById(R.id.share_album_detail);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The reference stays null until the lookup in onCreate, so attachments seen before then
        // are not forwarded.
        if (mAlbumDetailFragment != null) {
            mAlbumDetailFragment.onAttachDialogFragment(fragment);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAlbumDetailFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (mAlbumDetailFragment != null) {
            mAlbumDetailFragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        // Each time the menu is created, the navigation-bar disable strategy is requested.
        // Returning true keeps the menu shown whether or not the fragment added items.
        requestDisableStrategy(StrategyContext.DisableStrategyType.NAVIGATION_BAR);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mAlbumDetailFragment != null) {
            mAlbumDetailFragment.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The fragment handles the item first. Only items it does not consume reach the base
        // activity.
        if (mAlbumDetailFragment.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // The fragment's shortcut groups are added to the list before the base implementation adds
        // its own.
        mAlbumDetailFragment.onFragmentProvideKeyboardShortcuts(data, menu, deviceId);
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if (mAlbumDetailFragment.onKeyShortcut(keyCode, event)) {
            return true;
        }
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean isSupportTapShare() {
        return mAlbumDetailFragment != null && !mAlbumDetailFragment.isHiddenAlbum();
    }

    @Override
    public TapShareData getTapShareData() {
        // Null means there is nothing to send. The tap-share wrapper then shows a toast and
        // cancels with FILE_NOT_SELECTED.
        if (mAlbumDetailFragment == null) {
            return null;
        }
        return mAlbumDetailFragment.getTapShareData();
    }
}
