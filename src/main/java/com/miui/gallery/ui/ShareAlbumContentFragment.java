/*
 * Hosts a ShareAlbumDetailFragment as a child and forwards menu, activity-result and
 * keyboard-shortcut callbacks to it. onCreate starts the child under the tag "shareAlbumDetail".
 * When the orientation actually changes, the child is rebuilt under "shareAlbumDetailBack" from
 * the current child's arguments, after any child under either tag has been removed. Each new child
 * gets an action bar getter that returns this host's action bar. mOrientation holds the last seen
 * orientation and is the only filter on rebuilding. The forwarding callbacks dereference
 * mAlbumDetailFragment, so they rely on onCreate having run first.
 */
package com.miui.gallery.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.share.ShareAlbumDetailFragment;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

import miuix.appcompat.app.ActionBar;

public class ShareAlbumContentFragment extends AlbumBaseFragment {

    /**
     * Replaced with a new instance whenever the child is rebuilt, so callers must not hold an old
     * reference.
     */
    public ShareAlbumDetailFragment mAlbumDetailFragment;
    public int mOrientation;//横竖屏切换标记

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the baseline that onConfigurationChanged compares against to detect a real
        // rotation.
        mOrientation = getResources().getConfiguration().orientation;
        setThemeRes(R.style.GalleryTheme_Fragment_SecondaryContent_ActionBar);

        Bundle arguments;
        // An existing child's arguments are reused so the album shown stays the same; otherwise
        // the host's own arguments seed it.
        if (mAlbumDetailFragment != null) {
            arguments = mAlbumDetailFragment.getArguments();
        } else {
            arguments = getArguments();
        }
        // Removes a child left under the rebuild tag, so it does not sit alongside the one started
        // next.
        ensureHidePreFragmentByTag("shareAlbumDetailBack");
        mAlbumDetailFragment = (ShareAlbumDetailFragment) startFragment(tag -> ShareAlbumDetailFragment.Companion.newInstance(arguments),
                "shareAlbumDetail", false, true);
        // The child draws on this host's action bar instead of one of its own.
        mAlbumDetailFragment.setActionBarGetter(new GalleryFragment.ActionBarGetter() {
            @Override
            public ActionBar getActionBar() {
                return ShareAlbumContentFragment.this.getActionBar();
            }
        });
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(final List<Integer> changes, final Configuration newConfig) {
        super.onConfigurationChanged(changes, newConfig);
        if (newConfig.orientation != mOrientation) { //横竖屏切换标记来过滤
            DefaultLogger.d("ShareAlbumContentFragment", "onConfigurationChanged");
            Bundle arguments;
            if (mAlbumDetailFragment != null) {
                // The arguments are taken before the old child is removed, so the rebuilt child
                // opens the same album.
                arguments = mAlbumDetailFragment.getArguments();
            } else {
                arguments = getArguments();
            }
            // Both tags are cleared because the current child may be registered under either one,
            // depending on whether it was created in onCreate or in a prior rebuild.
            ensureHidePreFragmentByTag("shareAlbumDetail");
            ensureHidePreFragmentByTag("shareAlbumDetailBack");
            mAlbumDetailFragment = (ShareAlbumDetailFragment) startFragment(tag -> ShareAlbumDetailFragment.Companion.newInstance(arguments),
                    "shareAlbumDetailBack", false, false);
            mAlbumDetailFragment.setActionBarGetter(new GalleryFragment.ActionBarGetter() {
                @Override
                public ActionBar getActionBar() {
                    return ShareAlbumContentFragment.this.getActionBar();
                }
            });

        }
        // Updated on every call, including non-rotation changes, so the next comparison uses the
        // latest orientation.
        mOrientation = newConfig.orientation;
    }

    private void ensureHidePreFragmentByTag(String tag) {
        // An empty or null tag is a no-op.
        if (TextUtils.isEmpty(tag)) return;
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            DefaultLogger.w("ShareAlbumContentFragment", "ensureHidePreFragmentByTag: hide pre fragment");
            // The removal runs synchronously, so it is finished before the caller starts the
            // replacement child, and it does not fail after state has been saved.
            getChildFragmentManager().beginTransaction().hide(fragment).remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The child fills the menu; returning true makes it shown.
        mAlbumDetailFragment.onCreateOptionsMenu(menu, getMenuInflater());
        requestDisableStrategy(StrategyContext.DisableStrategyType.NAVIGATION_BAR);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        mAlbumDetailFragment.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up is handled before the child sees the item.
        if (onOptionsItemSelectedHome(item)) return true;
        if (mAlbumDetailFragment.onOptionsItemSelected(item)) {
            return true;
        }
        // Items that neither home nor the child consumes fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAlbumDetailFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // The child adds its shortcut groups before the base class adds its own.
        mAlbumDetailFragment.onFragmentProvideKeyboardShortcuts(data, menu, deviceId);
        super.onProvideKeyboardShortcuts(data, menu, deviceId);

    }

    @Override
    public boolean onKeyShortcutEvent(KeyEvent event) {
        // The result comes solely from the child; the base class never sees the event.
        return mAlbumDetailFragment.onKeyShortcut(event.getKeyCode(), event);
    }
}
