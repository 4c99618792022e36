/*
 * Hosts a single AlbumTabFragment in the window's content view and forwards options-menu calls to
 * it. onCreate either reuses the fragment restored under the tag "albumTab" or creates a new one.
 * onResume adds the fragment once through startFragment, guarded by hasLoadFragment.
 * albumTabFragment is assigned in every onCreate path, so the menu callbacks can use it. On
 * Android 15 and later, content-inset changes set only horizontal padding on the content view.
 */
package com.miui.gallery.ui.album.main;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.ui.featured.utils.FeaturedJumpUtils;
import com.miui.gallery.util.logger.DefaultLogger;

public class AlbumActivity extends BaseActivity {
    public static String TAG = "AlbumActivity";
    public boolean hasLoadFragment = false;
    public AlbumTabFragment albumTabFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager already holds the old fragment. Reusing it and
        // setting hasLoadFragment stops onResume from adding a second copy.
        if (savedInstanceState != null) {
            if (getSupportFragmentManager().findFragmentByTag("albumTab") instanceof AlbumTabFragment) {
                albumTabFragment = (AlbumTabFragment) getSupportFragmentManager().findFragmentByTag("albumTab");
                if (albumTabFragment != null) {
                    hasLoadFragment = true;
                    DefaultLogger.d(TAG, " fragment restart!");
                } else {
                    albumTabFragment = new AlbumTabFragment();
                }
            } else {
                DefaultLogger.d(TAG, " fragment error!");
                albumTabFragment = new AlbumTabFragment();
            }
        } else {
            albumTabFragment = new AlbumTabFragment();
        }

        final String title = getString(R.string.album_page_label);
        // The title is replaced only when the string resource is non-empty.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FeaturedJumpUtils.INSTANCE.updateBackAnimate(this);
        // onResume runs on every return to the foreground, and the flag limits adding the fragment
        // to the first one.
        if (hasLoadFragment) {
            DefaultLogger.d(TAG, " has load fragment!");
        } else {
            hasLoadFragment = true;
            startFragment(albumTabFragment, "albumTab");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return albumTabFragment.onCreateOptionsMenuInner(getMenuInflater(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return albumTabFragment.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuViewAdded(Menu menu, Menu menuView) {
        super.onOptionsMenuViewAdded(menu, menuView);
        DefaultLogger.d(TAG, "onOptionsMenuViewAdded");
        albumTabFragment.onOptionsMenuViewAdded(menu, menuView);
    }

    public void startFragment(AlbumTabFragment albumTabFragment, String tag) {
        // The container id comes from getFragmentContainerId, which here returns
        // android.R.id.content, a positive id, so this check passes unless a subclass overrides
        // it.
        if (getFragmentContainerId() <= 0) {
            throw new IllegalArgumentException("invalidate container id");
        }
        Fragment historyFragment = null;
        if (!TextUtils.isEmpty(tag)) {
            historyFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (historyFragment != null) {
                DefaultLogger.w(TAG, "already has tag of fragment %s", tag);
            }
        }
        if (albumTabFragment == null) {
            throw new IllegalArgumentException("create fragment failed, tag: " + tag);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment already under the same tag is removed in the same transaction, so afterwards
        // findFragmentByTag finds only the new one.
        if (historyFragment != null) {
            transaction.remove(historyFragment);
        }
        transaction.add(getFragmentContainerId(), albumTabFragment, tag);
        // commitAllowingStateLoss lets the commit go through even after state has been saved, but
        // the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    //适配 Android 15 边到边显示
    @Override
    public void onContentInsetChanged(Rect contentInsets) {
        super.onContentInsetChanged(contentInsets);
        // Top and bottom padding are set to zero, so content can extend under the top and bottom
        // system bars, while the left and right insets still apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View contentView = findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.setPadding(contentInsets.left, 0, contentInsets.right, 0);
            }
        }
    }

    @Override
    public int getFragmentContainerId() {
        return android.R.id.content;
    }

    @Override
    public boolean needCancelSharedElementAnimationOnChangedUiMode() {
        return true;
    }
}
