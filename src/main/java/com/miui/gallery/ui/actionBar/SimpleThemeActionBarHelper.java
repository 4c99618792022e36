package com.miui.gallery.ui.actionBar;

import android.widget.ImageView;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

/**
 * A {@link BaseCommonActionBarHelper} on the activity's own bar: its back icon (goes back) at the start and its
 * more icon (opens the page's menu) at the end, over a clear background until the page says otherwise.
 */
public class SimpleThemeActionBarHelper extends BaseCommonActionBarHelper {

    public SimpleThemeActionBarHelper(AppCompatActivity activity, ThemeConfig config) {
        super(activity, config);
        mHomeIcon = new ImageView(activity);
        mHomeIcon.setOnClickListener(v -> mActivity.onBackPressed());
        mMenuIcon = new ImageView(activity);
        mMenuIcon.setOnClickListener(v -> mActivity.openOptionsMenu());
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setStartView(mHomeIcon);
            actionBar.setEndView(mMenuIcon);
        }
        refreshActionBarBg();
    }
}
