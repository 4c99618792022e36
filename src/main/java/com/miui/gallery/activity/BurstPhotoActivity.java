/*
 * Shows a burst-photo fragment for the data URI in the launching intent, in a full-screen window
 * painted with the burst background colour; if the intent or its data is missing it logs and
 * finishes. A copy of the configuration is kept so each later change can be diffed against the
 * last one seen, and orientation handling is rerun when the screen size changes. The
 * orientation-lock observer that the helper callback registers is unregistered in onDestroy.
 */
package com.miui.gallery.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.ui.burst.BurstPhotoFragment;
import com.miui.gallery.util.OrientationManageUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

public class BurstPhotoActivity extends BaseActivity {
    public OrientationManageUtil.OrientationLockObserveHelper mOrientationObserveHelper;
    public ContentObserver mSystemOrientationLockObserver;
    public Configuration mConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            // The fragment is built from the whole intent, so it receives the same data URI
            // checked just above.
            startFragment(s -> BurstPhotoFragment.newInstance(intent), "BurstPhotoFragment2", false, true);

            getWindow().setNavigationBarColor(getResources().getColor(R.color.burst_background_color));
            getWindow().getDecorView().setBackgroundResource(R.color.burst_background_color);

            // Copied so that updateFrom can later modify this snapshot without touching the
            // resources' live configuration object.
            mConfiguration = new Configuration(this.getResources().getConfiguration());
            // This callback is passed to changeScreenOrientation here and on configuration
            // changes; running it registers the system rotation-lock observer.
            mOrientationObserveHelper = () -> registerOrientationObserver();
            OrientationManageUtil.changeScreenOrientation(mConfiguration, this, mOrientationObserveHelper);

            requestDisableStrategy(StrategyContext.DisableStrategyType.NAVIGATION_BAR);
        } else {
            DefaultLogger.e("BurstPhotoActivity", "finish -- intent data is null");
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateFrom writes the changed fields into the snapshot and returns a mask of them, so
        // each change is compared with the previous one rather than with the creation-time values.
        int diffMask = mConfiguration.updateFrom(newConfig);
        // Only a screen-size change counts; rotating from portrait to landscape, for example,
        // swaps width and height and sets this bit.
        boolean isOrientationChanged = (diffMask & ActivityInfo.CONFIG_SCREEN_SIZE) != 0;
        if (isOrientationChanged) {
            OrientationManageUtil.changeScreenOrientation(newConfig, this, mOrientationObserveHelper);
        }
    }

    public final void registerOrientationObserver() {
        // The observer's callbacks are delivered through the main-thread handler.
        mSystemOrientationLockObserver = new OrientationManageUtil.SystemOrientationLockObserver(ThreadManager.getMainHandler(), BurstPhotoActivity.this);
        // Watches the accelerometer-rotation setting, with notifyForDescendants set to true.
        this.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                mSystemOrientationLockObserver);
    }

    public final void unregisterOrientationObserver() {
        // Repeated calls, or calls when nothing was registered, do nothing because the field is
        // cleared after unregistering.
        if (mSystemOrientationLockObserver != null) {
            this.getContentResolver().unregisterContentObserver(mSystemOrientationLockObserver);
            mSystemOrientationLockObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOrientationObserver();
        // Dropping the helper releases the lambda, which holds a reference to this activity.
        mOrientationObserveHelper = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Content is laid out behind the status bar and the status bar is hidden, with stable
        // insets.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public boolean hasCustomContentView() {
        return true;
    }

    @Override
    public int getFragmentContainerId() {
        // The fragment is placed directly in the window's root content view.
        return android.R.id.content;
    }
}
