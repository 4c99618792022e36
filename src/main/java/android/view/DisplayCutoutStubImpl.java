/*
 * Adjusts display-cutout, window-frame, view-location and touch-coordinate handling for flip and
 * fold devices while the device is folded and apps run in a size-compat mode. The folded flag from
 * setDeviceFolded gates most paths through isFlipFolded and isFoldFolded. processMotionEvent
 * chooses a scale and compat bounds, then getConvertedPopupCord maps raw touch points into the
 * app's own coordinate space. sandboxDisplayInfoForFlip rewrites a DisplayInfo so that one process
 * sees its window bounds as the display size.
 */
package android.view;

import android.app.ActivityThread;
import android.app.ActivityThreadStub;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.text.TextUtils;

import miui.util.MiuiMultiDisplayTypeInfo;

public class DisplayCutoutStubImpl implements DisplayCutoutStub {
    private static final String MIUI_COMPAT_ENABLE =
            "ro.config.miui_compat_enable";
    /**
     * Read once, when the class loads, from a system property; when false the folded state is
     * never recorded.
     */
    private static boolean ENABLED = false;
    /**
     * Stays false unless setDeviceFolded runs with ENABLED true, so both folded checks then always
     * return false.
     */
    private boolean mFolded;

    static {
        ENABLED = SystemProperties.getBoolean(MIUI_COMPAT_ENABLE, false);
    }

    @Override
    public void setDeviceFolded(boolean folded) {
        if (ENABLED) {
            mFolded = folded;
        }
    }

    @Override
    public boolean isFlipFolded() {
        return MiuiMultiDisplayTypeInfo.isFlipDevice() && mFolded;
    }

    @Override
    public boolean isFlip() {
        return MiuiMultiDisplayTypeInfo.isFlipDevice();
    }


    @Override
    public boolean isFoldDevice() {
        return MiuiMultiDisplayTypeInfo.isFoldDevice();
    }

    public boolean isFoldFolded() {
        return MiuiMultiDisplayTypeInfo.isFoldDevice() && mFolded;
    }

    /**
     * Only a top-gravity overlay window with no layout limits, on a folded flip device, whose
     * title contains one specific string has its frame widened. For that window the horizontal
     * edges are pushed to plus and minus 100000, far past any screen edge.
     */
    public void adaptDisplayCutoutWhenLayout(WindowManager.LayoutParams attrs, InsetsState state, Rect outFrame) {
        if (isFlipFolded() && attrs.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && (attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0 && (attrs.gravity & Gravity.TOP) == Gravity.TOP && attrs.getTitle().toString().contains("com.tencent.mm/.FloatingWindow")) {
            outFrame.left= -100000;
            outFrame.right = 100000;
        }
    }

    /**
     * Leaves location unchanged unless there is a current ActivityThread, the flip device is
     * folded and the app is in the scale compat mode.
     */
    public void applyViewLocation(int[] location) {
        ActivityThread activityThread = ActivityThread.currentActivityThread();
        if (activityThread == null || !isFlipFolded() || !ActivityThreadStub.get().inMiuiSizeCompatScaleMode(activityThread)) {
            return;
        }
        Rect miuiCompatBounds = ActivityThreadStub.get().getBoundsCompatBounds(activityThread);
        // One specific application package gets its location forced to the origin; any other app
        // with non-empty compat bounds has the bounds' top-left offset subtracted.
        if (activityThread.getApplication() != null && "com.ss.android.ugc.aweme".equals(activityThread.getApplication().getPackageName())) {
            location[0] = 0;
            location[1] = 0;
        } else if (miuiCompatBounds != null && !miuiCompatBounds.isEmpty()) {
            location[0] = location[0] - miuiCompatBounds.left;
            location[1] = location[1] - miuiCompatBounds.top;
        }
    }

    @Override
    public void processMotionEvent(MotionEvent event, boolean mIsCompatPopup, ViewRootImpl mRootImpl, DisplayCutout mCutout) {
        // Nothing is converted when size-compat mode is disabled or the event belongs to a display
        // other than the default display 0.
        if (!MiuiAppSizeCompatModeStub.get().isEnabled()) {
            return;
        }
        if (event.getDisplayId() != 0) {
            return;
        }
        if (mIsCompatPopup) {
            if (isFlipFolded()) {
                // The popup bounds depend on which side has a positive safe inset. With neither,
                // an empty Rect is used, so the fallback formula divides the raw values by the
                // scale with no offset.
                Rect miuiCompatBounds = new Rect();
                if (mCutout.getSafeInsetRight() > 0) {
                    miuiCompatBounds = new Rect(0, 0, 1156, 1989);
                } else if (mCutout.getSafeInsetLeft() > 0) {
                    miuiCompatBounds = new Rect(399, 0, 1555, 1989);
                }
                // Compat popups use a fixed scale of 0.7; ordinary windows take their scale from
                // ActivityThreadStub.
                event.compactRawCord = getConvertedPopupCord(event, 0.7f, mCutout, mRootImpl.mWindowAttributes, miuiCompatBounds, mIsCompatPopup);
            }
        } else {
            ActivityThread activityThread = ActivityThread.currentActivityThread();
            if (ActivityThreadStub.get().inMiuiSizeCompatScaleMode(activityThread)) {
                Rect miuiCompatBounds = ActivityThreadStub.get().getBoundsCompatBounds(activityThread);
                if (miuiCompatBounds != null) {
                    float scale = ActivityThreadStub.get().getMiuiSizeCompatScale(activityThread, 1.0f);
                        // A scale of 1.0 needs no conversion, and a scale of zero or below would
                        // break the division, so both leave compactRawCord untouched.
                        if (scale > 0 && scale != 1.0f) {
                            event.compactRawCord = getConvertedPopupCord(event, scale, mCutout, mRootImpl.mWindowAttributes, miuiCompatBounds, mIsCompatPopup);
                        }
                }
            }
        }
    }

    /**
     * Converts an event's raw X and Y into the app's scaled space. Popups with lp.x at or below 0,
     * or above 800, use the fixed-offset formulas. Other values of lp.x, and every non-popup call,
     * fall through to the general bounds-based formula.
     */
    float[] getConvertedPopupCord(MotionEvent event, float scale, DisplayCutout mCutout, WindowManager.LayoutParams lp, Rect miuiCompatBounds, boolean mIsCompatPopup) {

        if (mIsCompatPopup) {
               if (mCutout.getSafeInsetLeft() > 0) {
                    if (lp.x <= 0) {
                           // Example with a left inset, lp.x 0, scale 0.7 and raw point (1000,
                           // 700): the result is ((1000-399)/0.7, 700/0.7), about (858.6, 1000).
                           return new float[]{
                                   (event.getRawX() - 399f) / scale,
                                   event.getRawY() / scale};
                           } else if (lp.x > 800) {
                              return new float[]{
                                   (event.getRawX() - 1208f) / scale + 1208f,
                                   event.getRawY() / scale};
                       }
               } else if (mCutout.getSafeInsetRight() > 0) {
                    if (lp.x <= 0) {
                        return new float[]{
                             event.getRawX() / scale,
                             event.getRawY() / scale};
                    } else if (lp.x > 800) {
                        return new float[]{
                                (event.getRawX() + 399f - 1208f) / scale + 1208f,
                                event.getRawY() / scale};
                    }
                }
            }

        // The top offset is added back after scaling but the left offset is not. Example with
        // bounds left 100, top 200, scale 0.5 and raw point (300, 400): the result is (400, 600).
        return new float[]{
                (event.getRawX() - miuiCompatBounds.left) / scale,
                (event.getRawY() - miuiCompatBounds.top) / scale + miuiCompatBounds.top
        };
    }

    @Override
    public void sandboxDisplayInfoForFlip(DisplayInfo mDisplayInfo, Resources mResources) {
        if (mResources == null) {
            return;
        }
        if (!MiuiAppSizeCompatModeStub.get().isEnabled()) {
            return;
        }
        // Applies only to the default display of a folded flip device, with size-compat enabled
        // and resources present.
        if (!isFlip() || !isFlipFolded()) {
            return;
        }
        if (mDisplayInfo.displayId != 0) {
            return;
        }
        String processName = ActivityThread.currentProcessName();
        // Only processes whose name contains one specific package string are sandboxed. Their
        // logical size comes from the window bounds, and their app size from the app bounds, or
        // from the window bounds when the app bounds are null or empty.
        if (!TextUtils.isEmpty(processName) && processName.contains("com.tencent.mm")) {
            Rect maxBounds = mResources.getConfiguration().windowConfiguration.getBounds();
            Rect appBounds = mResources.getConfiguration().windowConfiguration.getAppBounds();
            if (appBounds == null || appBounds.isEmpty()) {
                appBounds = maxBounds;
            }
            mDisplayInfo.logicalWidth = maxBounds.width();
            mDisplayInfo.logicalHeight = maxBounds.height();
            mDisplayInfo.appWidth = appBounds.width();
            mDisplayInfo.appHeight = appBounds.height();
        }
    }
}
