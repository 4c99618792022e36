/*
 * Switches the activity between floating-window (dialog) mode and normal mode, and re-evaluates
 * that choice on creation and on every configuration change. Dialog mode needs a resource flag, an
 * intent extra and the absence of a forced split. In multi-window or freeform windows the action
 * bar is collapsed and made non-resizable. On small-screen devices a small-screen disable strategy
 * is requested.
 */
package com.miui.gallery.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.miui.gallery.R;
import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.compat.app.ActivityCompat;
import com.miui.gallery.util.SplitUtils;

import miui.os.Build;

import miuix.appcompat.app.ActionBar;

public class CloudFloatingWindowActivity extends BaseActivity {
    public boolean mNeedLargeTitle = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar translucent so the window can draw beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (isSmallScreenDevice()) {
            if (mNeedLargeTitle)
                requestDisableStrategy(StrategyContext.DisableStrategyType.SMALL_SCREEN);
        }

        updateConfiguration();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfiguration();
    }

    public boolean useDialog() {
        // All three must hold: preference_dialog equal to 1, the use_dialog extra true (a missing
        // extra counts as false), and no forced split.
        return getResources().getInteger(R.integer.preference_dialog) == 1 && getIntent().getBooleanExtra("use_dialog", false)
                && !needForceSplit();
    }

    private void updateConfiguration() {
        if (useDialog()) {
            setFloatingWindowMode(true);
        } else {
            setFloatingWindowMode(false);
        }
        updateActionBarMode();
    }

    /**
     * Outside multi-window and freeform modes the action bar is left unchanged.
     */
    public void updateActionBarMode() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            if (ActivityCompat.isInMultiWindowMode(this) || ActivityCompat.isInFreeFormWindow(this)) {
                // 0: collapsed
                actionBar.setExpandState(0);
                actionBar.setResizable(false);
            }
        }
    }

    @Override
    public boolean hasCustomContentView() {
        return true;
    }


    public boolean needForceSplit() {
        // True only when split mode applies and the intent's flags from SplitUtils have bit 0x10
        // set.
        return isSplitModeEnabled() && getIntent() != null
                && ((SplitUtils.getMiuiFlags(getIntent()) & 0x10) != 0);
    }

    private boolean isSplitModeEnabled() {
        // The test is an exact match on SCREENLAYOUT_SIZE_LARGE, so an xlarge layout qualifies
        // only through Build.IS_TABLET.
        boolean isLargeScreenDevice = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return Build.IS_TABLET || isLargeScreenDevice;
    }
}
