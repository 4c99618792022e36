package android.view;

import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Stand-in for the host framework's stub WindowManagerGlobalStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class WindowManagerGlobalStub {
    public void adaptWindowCutout(WindowManager.LayoutParams wparams, View rootView) {}
    public void adaptWindowCutoutForStartingWindow(WindowManager.LayoutParams wparams, int orientation, int isAdaptCutout) {}
    public void addMiuiFlags(WindowManager.LayoutParams wparams, String packageName) {}
    public Rect getCutoutAdaptedAppBounds(WindowConfiguration config, Rect appBounds) { return null; }
    public void getCutoutAdaptedMetrics(Resources resources, DisplayMetrics outMetrics) {}
    public int getCutoutAdaptedPaddingLeft(ViewRootImpl vri, int paddingLeft) { return 0; }
    public int getCutoutAdaptedPaddingRight(ViewRootImpl vri, int paddingRight) { return 0; }
    public int getCutoutAdaptedWidth(Resources resources, int widthPixels) { return 0; }
    public int isEnableAdaptCutout(WindowManager.LayoutParams wparams) { return 0; }
    public int isEnableAdaptCutoutForStartingWindow(WindowManager.LayoutParams wparams) { return 0; }
    public boolean shouldIgnoreCutout(WindowManager.LayoutParams wparams, Context context) { return false; }
    public boolean shouldRemoveCutout(WindowManager.LayoutParams wparams, WindowInsets windowInsets) { return false; }
}
