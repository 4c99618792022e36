/*
 * Hosts the baby album settings fragment declared in the layout, passes activity results on to it,
 * and pads the fragment's root view to the content insets. onCreate finds the fragment and keeps
 * its view in root, so onContentInsetChanged can only pad once onCreate has found a fragment with
 * a view. On API level 35 and above, portrait padding keeps the left, right and bottom insets,
 * while landscape drops the bottom. The top padding is set to zero in both cases.
 */
package com.miui.gallery.activity.facebaby;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.ViewUtils;

public class BabyAlbumSettingActivity extends BaseActivity {
    public BabyAlbumSettingsFragment mFragment;
    public View root;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.baby_album_settings_activity);
        BabyAlbumSettingsFragment babyAlbumSettingsFragment = (BabyAlbumSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.baby_album_settings);
        mFragment = babyAlbumSettingsFragment;
        // The fragment can be missing from the layout, so both mFragment and root may stay null.
        if (babyAlbumSettingsFragment != null) {
            View view = babyAlbumSettingsFragment.getView();
            root = view;
            if (view != null) {
                ViewUtils.setOnApplyWindowInsetsListener(view);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        BabyAlbumSettingsFragment babyAlbumSettingsFragment = mFragment;
        if (babyAlbumSettingsFragment != null) {
            babyAlbumSettingsFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onContentInsetChanged(Rect rect) {
        super.onContentInsetChanged(rect);
        if (root != null && rect != null) {
            boolean isLandMode = MiscUtil.isLandMode(this);
            // Below this API level the insets change nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                if (isLandMode) {
                    resetLandscapeView(rect);
                } else {
                    root.setPadding(rect.left, 0, rect.right, rect.bottom);
                }
            }
        }
    }

    /**
     * Landscape keeps only the side insets, so the bottom padding is cleared.
     */
    public void resetLandscapeView(Rect rect) {
        View view = root;
        if (view != null) {
            view.setPadding(rect.left, 0, rect.right, 0);
        }
    }
}
