/*
 * Hosts a ModernAlbumDetailFragment as a child page and forwards menus, option items, activity
 * results and keyboard shortcuts to it. onCreate either finishes for a special album id or creates
 * the child and hands it the same arguments plus access to this fragment's action bar. A uri saved
 * in the instance state takes priority over the one in the arguments. After inflation the root
 * margin and the title are set through the base class.
 */
package com.miui.gallery.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

public class AlbumCommonFragment extends AlbumBaseFragment {

    /**
     * Stays null when onCreate finishes early for the special album, which is why every forwarding
     * method checks it.
     */
    public ModernAlbumDetailFragment mAlbumDetailFragment;
    public Uri mUri;

    public static String TAG = "AlbumDetailCommonFragment";
    public static String STORE_URI_KEY = "store_uri_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Returns before the child is created, so nothing else in this fragment is set up for that
        // album.
        if (isSecretAlbum(bundle)) {
            return;
        }

        // The string form saved by onSaveInstanceState wins over the parcelable in the arguments.
        if (savedInstanceState != null && savedInstanceState.getString(STORE_URI_KEY) != null) {
            mUri = Uri.parse(savedInstanceState.getString(STORE_URI_KEY));
        } else {
            mUri = bundle.getParcelable("uri_key");
        }

        createFragment();
        mAlbumDetailFragment.setArguments(bundle);
        // The child reads the action bar through this method reference instead of holding its own.
        mAlbumDetailFragment.setActionBarGetter(this::getActionBar);
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        setRootViewMargin();
        setActionBarTitle();
    }

    public Boolean isSecretAlbum(Bundle args) {
        long albumId = args.getLong("album_id", -1);
        // Returns a boxed Boolean; after finish() the caller stops setup.
        if (albumId == -1000L) {
            DefaultLogger.d(TAG, "finish for albumId = 1000");
            finish();
            return true;
        }
        return false;
    }

    private void createFragment() {
        // Uses the fixed tag "albumDetail" with add, so on recreation startFragment returns the
        // child already restored under that tag.
        mAlbumDetailFragment = startFragment(tag -> new ModernAlbumDetailFragment(),
                "albumDetail", false, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built only while the child is visible; otherwise false means no menu is
        // shown.
        if (mAlbumDetailFragment != null && mAlbumDetailFragment.isVisible()) {
            mAlbumDetailFragment.onCreateOptionsMenuInner(menu, getMenuInflater());
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mAlbumDetailFragment != null && mAlbumDetailFragment.isVisible()) {
            mAlbumDetailFragment.onPrepareOptionsMenuInner(menu);
        } else {
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled first, so the child never sees it.
        if (onOptionsItemSelectedHome(item)) {
            return true;
        }

        if (mAlbumDetailFragment != null && mAlbumDetailFragment.isVisible()) {
            if (mAlbumDetailFragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAlbumDetailFragment != null) {
            mAlbumDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mUri != null) {
            // Stored as a string because onCreate parses it back with Uri.parse.
            outState.putString(STORE_URI_KEY, mUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        if (mAlbumDetailFragment != null) {
            mAlbumDetailFragment.onProvideKeyboardShortcuts(data, menu, deviceId);
        }
    }

    @Override public boolean onKeyShortcutEvent(KeyEvent event) {
        // Returns false when there is no child.
        return mAlbumDetailFragment != null && mAlbumDetailFragment.onKeyShortcut(event.getKeyCode(), event);
    }
}
