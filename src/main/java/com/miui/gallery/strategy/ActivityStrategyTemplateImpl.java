/*
 * Applies a window's display cutout mode and navigation bar color for an activity, first in the
 * constructor and then again from the lifecycle callbacks that the host forwards. Configuration,
 * restart and multi-window changes reapply both. Gaining focus and an action mode starting or
 * finishing reapply only the navigation bar. One navigation bar strategy instance serves the
 * activity for its whole life.
 */
package com.miui.gallery.strategy;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ActionMode;
import android.view.WindowManager;

import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.compat.view.WindowCompat;

/**
 * Applies the window strategies to an activity when it is made and again on each change that may
 * reset them: the display cutout mode that the activity follows ({@link IStrategyFollower}) and
 * the navigation bar ({@link TraditionNavigationBarStrategy}).
 */
public class ActivityStrategyTemplateImpl {
    private final Activity mActivity;
    private final IStrategy.INavigationBarStrategy mNavigationBarStrategy = new TraditionNavigationBarStrategy();

    public ActivityStrategyTemplateImpl(Activity activity) {
        mActivity = activity;
        // Runs during construction; if the window doesn't exist yet, both steps return without
        // doing anything.
        applyStrategies();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        applyStrategies();
    }

    public void onRestart() {
        applyStrategies();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus reapplies the bar; losing focus leaves it as it is.
        if (hasFocus) {
            applyNavigationBar();
        }
    }

    public void onActionModeStarted(ActionMode mode) {
        applyNavigationBar();
    }

    public void onActionModeFinished(ActionMode mode) {
        applyNavigationBar();
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        applyStrategies();
    }

    private void applyStrategies() {
        applyCutoutMode();
        applyNavigationBar();
    }

    private void applyCutoutMode() {
        // Only an IStrategyFollower that opts into short-edge cutouts gets the mode; any other
        // window keeps the mode it has.
        if (!(mActivity instanceof IStrategyFollower) || mActivity.getWindow() == null) {
            return;
        }
        IStrategyFollower follower = (IStrategyFollower) mActivity;
        if (!follower.isSupportCutoutModeShortEdges()) {
            return;
        }
        WindowCompat.setCutoutModeAlways(mActivity.getWindow(),
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    private void applyNavigationBar() {
        if (mActivity.getWindow() == null) {
            return;
        }
        // A GalleryActivity can turn this strategy off through its StrategyContext, which leaves
        // the bar as the screen set it.
        if (mActivity instanceof GalleryActivity && ((GalleryActivity) mActivity).getStrategyContext()
                .isDisabled(StrategyContext.DisableStrategyType.NAVIGATION_BAR)) {
            return;
        }
        // false asks for the page's color rather than a transparent bar.
        mNavigationBarStrategy.setNavigationBarColor(mActivity, false);
    }
}
