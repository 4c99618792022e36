/*
 * Decides whether a window is laid out over the display cutout on fold devices with an inner
 * camera and on tablets with a side cutout, mainly by setting miuiAlwaysDisplayInCutout on window
 * layout params. It also adjusts widths, app bounds and side paddings to match. adaptWindowCutout
 * is the main entry point. It first forces the splash screens of listed packages into the cutout.
 * It then asks isEnableAdaptCutout for a tri-state flag, which comes from a per-package query to a
 * lazily bound remote service for starting windows, a fixed rule for the freeform guide dialog, or
 * otherwise the process-wide ActivityThread setting. When the flag is set on a window that already
 * has a ViewRootImpl, the window attributes are marked changed and a traversal is scheduled so the
 * new layout params take effect.
 */
package android.view;

import android.app.ActivityThread;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.miui.window.IMiuiEmbeddingWindow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import miui.os.Build;
import miui.os.MiuiInit;
import miui.util.MiuiMultiDisplayTypeInfo;
import miui.window.MiuiEmbeddingWindowStub;

public class WindowManagerGlobalStubImpl extends WindowManagerGlobalStub {
    private static final String TAG = "WindowManagerGlobalStub";
    private static final boolean IS_FOLD = MiuiEmbeddingWindowStub.IS_FOLD_WITH_INNER_CAM;
    /**
     * Most adaptation methods return early, or return their input unchanged, when this is false;
     * addMiuiFlags and shouldIgnoreCutout do not check it.
     */
    private static final boolean ENABLE_ADAPT_CUTOUT = IS_FOLD || MiuiEmbeddingWindowStub.IS_TABLET_WITH_SIDE_CUTOUT;
    private static final boolean IS_TABLET = Build.IS_TABLET;
    /**
     * ORed into the system UI visibility of landscape starting windows by
     * adaptWindowCutoutForStartingWindow.
     */
    private static final int CUTOUT_SYSTEM_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * Tri-state result shared by isEnableAdaptCutout, the remote service and
     * ActivityThread.isAdaptCutout(); a value matching neither DISABLE nor ENABLE leaves
     * adaptWindowCutout without any change to the params.
     */
    private static final int ADAPT_CUTOUT_DISABLE = 0;
    private static final int ADAPT_CUTOUT_ENABLE = 1;
    private static final int ADAPT_CUTOUT_UNAVAILABLE = -1;

    // Apps whose left/right padding equal to the cutout safe inset is reset to 0.
    private static final ArrayList<String> APP_PKG_LIST_FOR_ADAPT_PADDING = new ArrayList<>();
    static {
        APP_PKG_LIST_FOR_ADAPT_PADDING.add("com.tencent.mtt");
    }
    /**
     * Packages whose embedded mode does not turn on miuiAlwaysDisplayInCutout in the non-ignored
     * branch of adaptWindowCutout.
     */
    private static final ArrayList<String> APP_PKG_LIST_FOR_DISABLE_ADAPT_PORTRAIT = new ArrayList<>();
    static {
        APP_PKG_LIST_FOR_DISABLE_ADAPT_PORTRAIT.add("com.xunmeng.pinduoduo");
    }
    // Apps whose splash screen windows are always displayed in the cutout area.
    private static final Set<String> PKG_LIST_NEED_ADAPT_CUTOUT_FOR_SPLASH_SCREEN = new HashSet<>();
    static {
        PKG_LIST_NEED_ADAPT_CUTOUT_FOR_SPLASH_SCREEN.add("com.netease.party.mi");
        PKG_LIST_NEED_ADAPT_CUTOUT_FOR_SPLASH_SCREEN.add("com.miui.securitycenter");
        PKG_LIST_NEED_ADAPT_CUTOUT_FOR_SPLASH_SCREEN.add("com.miui.securityadd");
    }

    /**
     * Binder proxy cached after the first successful lookup; while it is null, every call looks
     * the service up again.
     */
    private IMiuiEmbeddingWindow mMiuiEmbeddingRemote = null;

    public void addMiuiFlags(WindowManager.LayoutParams wparams, String packageName) {
        if (wparams == null) {
            return;
        }

        // Any non-zero mode sets the flag; zero leaves whatever value the params already had, so
        // this method never clears it.
        int cutoutMode = MiuiInit.getCutoutMode(packageName);
        if (cutoutMode != 0) {
            wparams.miuiAlwaysDisplayInCutout = true;
        }
    }

    public boolean shouldIgnoreCutout(WindowManager.LayoutParams wparams, Context context) {
        if (wparams == null || context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        int orientation = configuration.orientation;
        // Landscape on a fold, or any side-cutout tablet, ignores the cutout before display sizes
        // are even read.
        if ((IS_FOLD && orientation == Configuration.ORIENTATION_LANDSCAPE)
                || MiuiEmbeddingWindowStub.IS_TABLET_WITH_SIDE_CUTOUT) {
            return true;
        }

        // If the display is null the metrics keep their default sizes, so isLandscape below is
        // false and a fold decides on the max bounds alone.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = context.getDisplayNoVerify();
        if (display != null) {
            display.getDisplayRealMetricsSize(displayMetrics);
        }
        int displayMetricsHeight = displayMetrics.heightPixels;
        int displayMetricsWidth = displayMetrics.widthPixels;
        Rect maxRect = configuration.windowConfiguration.getMaxBounds();
        boolean isLandscape = displayMetricsWidth > displayMetricsHeight;

        if (IS_FOLD) {
            // For example real metrics of 2200x2480 give isLandscape false, but max bounds 2480
            // wide and 2200 tall still return true.
            return isLandscape || maxRect.width() > maxRect.height();
        }
        return false;
    }

    /** @hide */
    public int isEnableAdaptCutout(WindowManager.LayoutParams wparams) {
        // Starting windows and splash-titled windows use the per-package answer, which can be
        // UNAVAILABLE when the service is missing or fails.
        if (wparams.type == WindowManager.LayoutParams.TYPE_APPLICATION_STARTING || (wparams.getTitle() != null
                && wparams.getTitle().toString().startsWith("Splash Screen"))) {
            return isEnableAdaptCutoutForStartingWindow(wparams);
        }

        if (wparams.type == WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG && wparams.accessibilityTitle != null
                && wparams.accessibilityTitle.toString().equals("Freeform-GuideDialog")) {
            // The freeform guide dialog always adapts the cutout.
            return ADAPT_CUTOUT_ENABLE;
        }
        // Every other window follows the process-wide setting.
        return ActivityThread.isAdaptCutout();
    }


    private int isPackageNeedAdaptCutout(String packageName) {

        if (mMiuiEmbeddingRemote == null) {
            mMiuiEmbeddingRemote = IMiuiEmbeddingWindow.Stub.asInterface(ServiceManager.getService("miui_embedding_window"));
        }
        if (mMiuiEmbeddingRemote != null) {
            try {
                // A RemoteException is printed and falls through to UNAVAILABLE, so a failed query
                // never enables or disables adaptation.
                return mMiuiEmbeddingRemote.isPackageNeedAdaptCutout(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return ADAPT_CUTOUT_UNAVAILABLE;
        }
        return ADAPT_CUTOUT_UNAVAILABLE;
    }

    /** @hide */
    public int isEnableAdaptCutoutForStartingWindow(WindowManager.LayoutParams wparams) {
        // A window matched by its splash title alone reaches the query with whatever packageName
        // it has, including null.
        if ((wparams.type == WindowManager.LayoutParams.TYPE_APPLICATION_STARTING
                && wparams.packageName != null) || (wparams.getTitle() != null
                    && wparams.getTitle().toString().startsWith("Splash Screen"))) {
            return isPackageNeedAdaptCutout(wparams.packageName);
        }
        return ADAPT_CUTOUT_UNAVAILABLE;
    }

    /** @hide */
    public void adaptWindowCutout(WindowManager.LayoutParams wparams, View rootView) {
        // Ensure window splash can follow the result of window adaption.
        unifyReversCutoutAdaptionForSplashScreenIfNeeded(wparams);

        if (!ENABLE_ADAPT_CUTOUT || rootView == null) {
            return;
        }

        int adaptCutoutEnableFlag = isEnableAdaptCutout(wparams);
        ViewRootImpl vri = rootView.getViewRootImpl();
        // When adaptation is disabled, the app's own ALWAYS cutout mode wins, and a traversal is
        // scheduled each time; any other mode clears the flag without scheduling one.
        if (adaptCutoutEnableFlag == ADAPT_CUTOUT_DISABLE) {
            if (wparams.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                wparams.miuiAlwaysDisplayInCutout = true;
                if (vri != null) {
                    vri.mWindowAttributesChanged = true;
                    vri.scheduleTraversals();
                }
            } else {
                wparams.miuiAlwaysDisplayInCutout = false;
            }
        } else if (adaptCutoutEnableFlag == ADAPT_CUTOUT_ENABLE) {
            // Splash windows and the freeform guide dialog always draw in the cutout and skip the
            // orientation and freeform checks below.
            if (wparams.type == WindowManager.LayoutParams.TYPE_APPLICATION_STARTING
                    || wparams.getTitle().toString().startsWith("Splash Screen")
                    || (wparams.type == WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG
                            && wparams.accessibilityTitle != null
                            && wparams.accessibilityTitle
                            .toString().equals("Freeform-GuideDialog"))) {
                wparams.miuiAlwaysDisplayInCutout = true;
                if (vri != null) {
                    vri.mWindowAttributesChanged = true;
                    vri.scheduleTraversals();
                }
                return;
            }

            Context c = rootView.getContext();
            WindowConfiguration windowConfig = c != null ? c.getResources().getConfiguration().windowConfiguration : null;

            // The cutout is ignored either by shouldIgnoreCutout, or when the window is in
            // landscape mini freeform while the configuration still reports fullscreen windowing.
            if (shouldIgnoreCutout(wparams, rootView.getContext())
                    || (vri != null &&
                        vri.getMiuiFreeformStackInfo() != null &&
                        vri.getMiuiFreeformStackInfo().isInMiniFreeFormMode() &&
                        vri.getMiuiFreeformStackInfo().isLandcapeFreeform &&
                        windowConfig != null &&
                        windowConfig.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FULLSCREEN)) {
                // A traversal is scheduled only on a false-to-true change, which avoids a relayout
                // when the flag is already set.
                if (wparams.miuiAlwaysDisplayInCutout != true) {
                    wparams.miuiAlwaysDisplayInCutout = true;
                    if (vri != null) {
                        vri.mWindowAttributesChanged = true;
                        vri.scheduleTraversals();
                    }
                }
            } else {
                // enable embedding window by default,
                // except apps in denylist.
                boolean embeddedEnable = ActivityThread.isEmbedded() &&
                        !APP_PKG_LIST_FOR_DISABLE_ADAPT_PORTRAIT.contains(wparams.packageName);

                // Params are written and relaid out only when the computed value differs from the
                // current one.
                if (embeddedEnable != wparams.miuiAlwaysDisplayInCutout) {
                    wparams.miuiAlwaysDisplayInCutout = embeddedEnable;
                    if (vri != null) {
                        vri.mWindowAttributesChanged = true;
                        vri.scheduleTraversals();
                    }
                }
            }
        }
    }

    /**
     * All of these must hold: a starting window, a non-null package in the set, and a title
     * beginning with "Splash Screen"; otherwise lp is untouched.
     */
    private void unifyReversCutoutAdaptionForSplashScreenIfNeeded(WindowManager.LayoutParams lp) {
        if (lp == null || lp.type != WindowManager.LayoutParams.TYPE_APPLICATION_STARTING
                || lp.packageName == null || lp.getTitle() == null) {
            return;
        }
        if (!PKG_LIST_NEED_ADAPT_CUTOUT_FOR_SPLASH_SCREEN.contains(lp.packageName)) {
            return;
        }
        if (!lp.getTitle().toString().startsWith("Splash Screen")) {
            return;
        }
        lp.miuiAlwaysDisplayInCutout = true;
    }

    public boolean shouldRemoveCutout(WindowManager.LayoutParams wparams, WindowInsets windowInsets) {
        if (!ENABLE_ADAPT_CUTOUT || wparams == null || windowInsets == null) {
            return false;
        }
        // Only side cutouts count: insets of (0, 80, 0, 0) from a top cutout return false, while a
        // left inset of 120 returns true.
        if (isEnableAdaptCutout(wparams) == ADAPT_CUTOUT_ENABLE) {
            final Insets cutoutInsets = windowInsets.getInsets(WindowInsets.Type.displayCutout());
            return (cutoutInsets.left != 0 || cutoutInsets.right != 0);
        }
        return false;
    }

    /** @hide */
    public void adaptWindowCutoutForStartingWindow(WindowManager.LayoutParams wparams, int orientation, int isAdaptCutout) {
        if (!ENABLE_ADAPT_CUTOUT) {
            return;
        }
        if (isAdaptCutout == ADAPT_CUTOUT_DISABLE) {
            wparams.miuiAlwaysDisplayInCutout = false;
        } else if (isAdaptCutout == ADAPT_CUTOUT_ENABLE) {
            wparams.miuiAlwaysDisplayInCutout = true;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                wparams.systemUiVisibility = wparams.systemUiVisibility | CUTOUT_SYSTEM_UI_FLAGS;
            }
        }
    }

    /**
     * Only widthPixels is replaced, by the window configuration bounds width; height and density
     * stay as the caller computed them.
     */
    public void getCutoutAdaptedMetrics(Resources resources, DisplayMetrics outMetrics) {
        if (!ENABLE_ADAPT_CUTOUT) {
            return;
        }

        if (resources == null) {
            return;
        }
        Configuration config = resources.getConfiguration();
        if (config == null || config.windowConfiguration == null) {
            return;
        }

        Rect bounds = getBounds(resources);
        if (bounds != null && shouldAdaptCutout(config)) {
            outMetrics.widthPixels = bounds.width();
        }
    }

    /** @hide */
    public int getCutoutAdaptedWidth(Resources resources, int widthPixels) {
        if (!ENABLE_ADAPT_CUTOUT) {
            return widthPixels;
        }

        if (resources == null) {
            return widthPixels;
        }
        Configuration config = resources.getConfiguration();
        if (config == null || config.windowConfiguration == null) {
            return widthPixels;
        }

        Rect bounds = getBounds(resources);
        if (bounds != null && shouldAdaptCutout(config)) {
            widthPixels = bounds.width();
        }

        return widthPixels;
    }

    /** @hide */
    public Rect getCutoutAdaptedAppBounds(WindowConfiguration config, Rect appBounds) {
        if (!ENABLE_ADAPT_CUTOUT) {
            return appBounds;
        }
        if (appBounds == null || config == null) {
            return appBounds;
        }
        // Java picks the WindowConfiguration overload here because it is more specific than
        // Object.
        if (shouldAdaptCutout(config)) {
            Rect configBounds = config.getBounds();
            if (appBounds.left != configBounds.left || appBounds.right != configBounds.right) {
                appBounds = new Rect(configBounds.left, appBounds.top, configBounds.right, appBounds.bottom);
            }
        }
        return appBounds;
    }

    /**
     * Receives the Configuration from the width helpers; getMaxBounds returns null for other
     * types, which makes this false.
     */
    private boolean shouldAdaptCutout(Object config) {
        if (ActivityThread.isAdaptCutout() == ADAPT_CUTOUT_ENABLE) {
            Rect rect = getMaxBounds(config);
            if (rect == null) {
                return false;
            }
            // For example, fold max bounds of 2480x2200 adapt, and so do tablet max bounds of
            // 1800x2880.
            boolean widthGreaterThanHeightOnFold = IS_FOLD && rect.width() > rect.height();
            boolean widthLessThanHeightOnTablet = IS_TABLET && rect.width() < rect.height();
            return widthGreaterThanHeightOnFold || widthLessThanHeightOnTablet;
        }
        return false;
    }

    /**
     * Same rule as the Object overload, reading the max bounds directly from the window
     * configuration.
     */
    private boolean shouldAdaptCutout(WindowConfiguration windowConfig) {
        if (ActivityThread.isAdaptCutout() == ADAPT_CUTOUT_ENABLE) {
            Rect rect = windowConfig.getMaxBounds();
            boolean widthGreaterThanHeightOnFold = IS_FOLD && rect.width() > rect.height();
            boolean widthLessThanHeightOnTablet = IS_TABLET && rect.width() < rect.height();
            return widthGreaterThanHeightOnFold || widthLessThanHeightOnTablet;
        }
        return false;
    }

    /**
     * Callers have already checked resources for null before this is reached.
     */
    private Rect getBounds(Resources resources) {
        Configuration config = resources.getConfiguration();
        if (config == null || config.windowConfiguration == null) {
            return null;
        }
        return config.windowConfiguration.getBounds();
    }

    /**
     * Reads the max bounds from a Configuration or a WindowConfiguration; any other type gives
     * null.
     */
    private Rect getMaxBounds(Object config) {
        if (config instanceof Configuration) {
            Configuration conf = (Configuration) config;
            return conf.windowConfiguration.getMaxBounds();
        } else if (config instanceof WindowConfiguration) {
            WindowConfiguration windowConfig = (WindowConfiguration) config;
            return windowConfig.getMaxBounds();
        }
        return null;
    }

    public static boolean isFlipDevice() {
        return MiuiMultiDisplayTypeInfo.isFlipDevice();
    }

    /**
     * The padding is zeroed only if adaptation is enabled, a ViewRootImpl exists, the current
     * package is listed, a cutout is present and the padding exactly equals a non-zero left safe
     * inset. For example, an inset of 120 turns padding 120 into 0, while 140 stays 140.
     */
    public int getCutoutAdaptedPaddingLeft(ViewRootImpl vri, int paddingLeft) {
        int isAdaptCutout = ActivityThread.isAdaptCutout();
        if (!ENABLE_ADAPT_CUTOUT || isAdaptCutout != ADAPT_CUTOUT_ENABLE
                || vri == null) {
            return paddingLeft;
        }

        String pkg = ActivityThread.currentOpPackageName();
        if (!APP_PKG_LIST_FOR_ADAPT_PADDING.contains(pkg)) {
            return paddingLeft;
        }

        // Compares against the ViewRootImpl's original insets rather than insets the app may have
        // consumed.
        WindowInsets winsets = vri.getOrigWindowInsets();
        DisplayCutout cutout = winsets != null ? winsets.getDisplayCutout() : null;
        if (cutout == null) {
            return paddingLeft;
        }

        if (cutout.getSafeInsetLeft() != 0 && paddingLeft == cutout.getSafeInsetLeft()) {
            Log.i(TAG, "getCutoutAdaptedPaddingLeft: reset left to 0 from " + paddingLeft + " for " + pkg);
            paddingLeft = 0;
        }

        return paddingLeft;
    }

    /**
     * Mirror of getCutoutAdaptedPaddingLeft, using the right safe inset.
     */
    public int getCutoutAdaptedPaddingRight(ViewRootImpl vri, int paddingRight) {
        int isAdaptCutout = ActivityThread.isAdaptCutout();
        if (!ENABLE_ADAPT_CUTOUT || isAdaptCutout != ADAPT_CUTOUT_ENABLE
                || vri == null) {
            return paddingRight;
        }

        String pkg = ActivityThread.currentOpPackageName();
        if (!APP_PKG_LIST_FOR_ADAPT_PADDING.contains(pkg)) {
            return paddingRight;
        }

        WindowInsets winsets = vri.getOrigWindowInsets();
        DisplayCutout cutout = winsets != null ? winsets.getDisplayCutout() : null;
        if (cutout == null) {
            return paddingRight;
        }

        if (cutout.getSafeInsetRight() != 0 && paddingRight == cutout.getSafeInsetRight()) {
            Log.i(TAG, "getCutoutAdaptedPaddingRight: reset right to 0 from " + paddingRight + " for " + pkg);
            paddingRight = 0;
        }

        return paddingRight;
    }
}
