/*
 * Shows a shared-album detail screen whose work is done by one fragment inflated from the layout.
 * The activity forwards activity results, options menu events, keyboard shortcut listing and key
 * shortcuts to that fragment. For menu selections and key shortcuts, the fragment is asked first
 * and the base class handles only what it declines. Every forwarding method except
 * getOneHopShareData assumes onCreate has already found the fragment.
 */
package com.miui.gallery.activity.facebaby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.share.ShareAlbumDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class ShareAlbumDetailActivity extends BaseActivity {

    public ShareAlbumDetailFragment mAlbumDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_album_detail_activity);
        // The fragment is declared in the layout set on the line above, so setContentView must run
        // before this lookup.
        mAlbumDetailFragment = (ShareAlbumDetailFragment) getSupportFragmentManager().findFragmentById(R.id.share_album_detail);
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
        // The fragment adds its own items to the activity's menu, using the activity's inflater.
        mAlbumDetailFragment.onCreateOptionsMenu(menu, getMenuInflater());

        // set disable navigation bar.
        requestDisableStrategy(StrategyContext.DisableStrategyType.NAVIGATION_BAR);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(mAlbumDetailFragment.onOptionsItemSelected(item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // The fragment's shortcut groups are added to the list before the base class adds its own.
        mAlbumDetailFragment.onProvideKeyboardShortcuts(data, menu, deviceId);
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if(mAlbumDetailFragment.onKeyShortcut(keyCode, event)) {
            return true;
        } else {
            return super.onKeyShortcut(keyCode, event);
        }
    }

    @Override
    public ArrayList<Uri> getOneHopShareData() {
        // This is the only forwarding method that checks for null, so it returns null instead of
        // failing if the fragment has not been found.
        return mAlbumDetailFragment != null ? mAlbumDetailFragment.getOneHopShareData() : null;
    }

    @Override
    public boolean isSupportOneHopShare() {
        // One-hop sharing is always reported as supported; what is shared comes from
        // getOneHopShareData.
        return true;
    }
}
