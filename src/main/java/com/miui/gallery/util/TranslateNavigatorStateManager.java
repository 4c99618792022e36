/*
 * Shrinks a root ViewGroup while a Navigator's side pane opens and restores it when the pane
 * closes, then passes each transition to overridable hooks with a flag and the width given to the
 * view. The view and navigator are held only through weak references. register must run before the
 * begin callbacks, or they find no navigator and skip the resize. onConfigurationChanged refreshes
 * the cached widths and orientation that every hook receives, and the finish and cancel callbacks
 * always reset the root to MATCH_PARENT first.
 */
package com.miui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.ref.WeakReference;

import miuix.navigator.Navigator;
import miuix.navigator.app.NavigatorActivity;

public abstract class TranslateNavigatorStateManager implements Navigator.NavigatorStateListener {
    /**
     * Starts empty, so begin callbacks that arrive before register see a null navigator and take
     * the no-resize branch.
     */
    public WeakReference<Navigator> mNavigatorRef = new WeakReference<>(null);
    public WeakReference<ViewGroup> mRootRef;
    /**
     * Both widths are cached pixel values and stay stale until onConfigurationChanged recomputes
     * them.
     */
    public int navigationWidth = ConvertUtils.getNavigationWidth();
    public int screenWidth = ConvertUtils.dp2px(BaseBuildUtil.getCurScreenWidthInDip());
    public boolean isLandMode = false;

    /**
     * A null view is only logged; construction continues, and later mRootRef.get() calls return
     * null.
     */
    public TranslateNavigatorStateManager(Context ctx, ViewGroup viewGroup) {
        if (viewGroup == null) {
            DefaultLogger.e("GalleryNavigatorStateListener", "GalleryNavigatorStateListener:  view is null");
        }
        mRootRef = new WeakReference<>(viewGroup);
        isLandMode = MiscUtil.isLandMode(ctx);
    }

    public void onConfigurationChanged(Configuration configuration) {
        isLandMode = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        navigationWidth = ConvertUtils.getNavigationWidth();
        screenWidth = ConvertUtils.dp2px(BaseBuildUtil.getCurScreenWidthInDip());
    }

    @Override
    public final void onNavigationOpenBegin() {
        Navigator.NavigatorStateListener.super.onNavigationOpenBegin();
        ViewGroup viewGroup = mRootRef.get();
        Navigator navigator = mNavigatorRef.get();
        // The root is resized only when the pane is not overlaid on the content; with screenWidth
        // 2560 and navigationWidth 640 the root becomes 1920 wide.
        if (viewGroup != null && navigator != null && !navigator.isNavigationOverlay()) {
            // The resize and the hook run later from the view's message queue, so the hook is
            // called with true only after this method has returned.
            viewGroup.post(() -> {
                ViewGroup overlayTabletContainer = mRootRef.get();
                ViewGroup.LayoutParams layoutParams = overlayTabletContainer.getLayoutParams();
                layoutParams.width = screenWidth - navigationWidth;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                overlayTabletContainer.setLayoutParams(layoutParams);
                TranslateNavigatorStateManager.this.onNavigationOpenBegin(true, screenWidth - navigationWidth);
            });
        } else {
            // Without a resize the hook is called at once with false, but it still gets the width
            // the pane would leave.
            onNavigationOpenBegin(false, screenWidth - navigationWidth);
        }
    }

    @Override
    public final void onNavigationCloseBegin() {
        Navigator.NavigatorStateListener.super.onNavigationCloseBegin();

        ViewGroup viewGroup = mRootRef.get();
        Navigator navigator = mNavigatorRef.get();
        if (viewGroup != null && navigator != null && !navigator.isNavigationOverlay()) {
            viewGroup.post(() -> {
                ViewGroup overlayTabletContainer = mRootRef.get();
                ViewGroup.LayoutParams layoutParams = overlayTabletContainer.getLayoutParams();
                // Closing gives the root the full cached screen width again, for example 2560.
                layoutParams.width = screenWidth;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                overlayTabletContainer.setLayoutParams(layoutParams);
                onNavigationCloseBegin(true, screenWidth);
            });
        } else {
            onNavigationCloseBegin(false, screenWidth);
        }
    }

    @Override
    public final void onNavigationOpenFinish() {
        resetStatus();
        // Here the first hook argument is the orientation flag, not whether a layout was applied;
        // the root is already MATCH_PARENT when the hook runs.
        onNavigationOpenFinish(isLandMode, screenWidth);
    }

    @Override
    public final void onNavigationCloseFinish() {
        resetStatus();
        onNavigationCloseFinish(isLandMode, screenWidth);
    }

    @Override
    public final void onNavigationCloseCancel() {
        resetStatus();
        onNavigationCloseCancel(isLandMode, screenWidth);
    }

    /**
     * Puts the root back to MATCH_PARENT in both directions, and does nothing if the view has been
     * collected.
     */
    public final void resetStatus() {
        ViewGroup viewGroup = mRootRef.get();
        if (viewGroup != null) {
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            viewGroup.setLayoutParams(layoutParams);
        }
    }

    /**
     * The hooks are empty by default, and subclasses override only the transitions they need.
     */
    public void onNavigationOpenBegin(boolean layoutApplied, int viewWidth) {
    }

    public void onNavigationCloseFinish(boolean layoutApplied, int viewWidth) {
    }

    public void onNavigationCloseCancel(boolean layoutApplied, int viewWidth) {
    }

    public void onNavigationCloseBegin(boolean layoutApplied, int viewWidth) {
    }

    public void onNavigationOpenFinish(boolean layoutApplied, int viewWidth) {
    }

    public void unregister(Navigator navigator) {
        navigator.removeNavigatorStateListener(this);
    }

    /**
     * The listener is added before the weak reference is stored, and registering again replaces
     * the stored navigator.
     */
    public void register(Navigator navigator) {
        navigator.addNavigatorStateListener(this);
        mNavigatorRef = new WeakReference<>(navigator);
    }

    /**
     * Only a NavigatorActivity with a non-null navigator is registered, and any other case just
     * logs a warning.
     */
    public void register(Activity activity) {
        if (activity instanceof NavigatorActivity) {
            Navigator navigator = ((NavigatorActivity) (activity)).getNavigator();
            if (navigator != null) {
                register(navigator);
                return;
            }
        }
        DefaultLogger.w("GalleryNavigatorStateListener", "register: navigator is null");
    }

    public void unregister(Activity activity) {
        if (activity instanceof NavigatorActivity) {
            Navigator navigator = ((NavigatorActivity) (activity)).getNavigator();
            if (navigator != null) {
                unregister(navigator);
                return;
            }
        }
        DefaultLogger.w("GalleryNavigatorStateListener", "unregister: navigator is null");
    }

}
