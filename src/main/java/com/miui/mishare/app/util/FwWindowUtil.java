package com.miui.mishare.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import miui.util.MiuiMultiDisplayTypeInfo;

public class FwWindowUtil {

    private static final String TAG = "FwWindowUtil";

    /**
     * <p> whether is in multi-window mode (mini-window and split mode)</p>
     *
     * @return is in multi-window mode or not
     */
    public static boolean isSpecialWindowMode(Context context) {
        int windowMode = getWindowMode(context);
        // Split-screen modes 3 and 4, mode 6 and freeform mode 5 all count as special. The mode is
        // read once and tested against both groups.
        return isWindowModeMultiWindow(windowMode) || isSmallWindowMode(windowMode);
    }

    /**
     * Get window mode
     *
     * @return the windowing mode of the current configuration
     */
    private static int getWindowMode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.windowConfiguration.getWindowingMode();
    }

    /**
     * whether is multi-window mode
     *
     * @param windowMode window mode
     */
    private static boolean isWindowModeMultiWindow(int windowMode) {
        // Defined in {@link android.app.WindowConfiguration}
        // WINDOWING_MODE_MULTI_WINDOW = 6
        // WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = 3
        // WINDOWING_MODE_SPLIT_SCREEN_SECONDARY = 4
        boolean result = windowMode == 6
                || windowMode == 3
                || windowMode == 4;
        Log.i(TAG, "isWindowModeMultiWindow: " + result);
        return result;
    }

    /**
     * whether is small-window mode
     *
     * @param windowMode window mode
     */
    private static boolean isSmallWindowMode(int windowMode) {
        // Defined in {@link android.app.WindowConfiguration}
        // WINDOWING_MODE_FREEFORM = 5
        boolean result = windowMode == 5;
        Log.i(TAG, "isSmallWindowMode: " + result);
        return result;
    }

    /**
     * <p> whether flip device is folded or not</p>
     *
     * @return folded or not (true for folded, false for unfolded)
     */
    public static boolean isFlipDeviceFolded(Context context) {
        // The flip-device check runs first, so the configuration is parsed only on flip devices.
        return isFlipDevice() && isInSmallScreen(context);
    }

    /**
     * check whether is in small screen
     */
    private static boolean isInSmallScreen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int screenType = getScreenType(config);
        Log.i(TAG, "screen type: " + screenType);
        // Only screen type 1 counts as the small screen. Any other value, including the fallback
        // 0, reads as not folded.
        return screenType == 1;
    }

    /**
     * get screenType parsed from the configuration string (screenType=0..5),
     * 0 when none is found. 1 is the small screen.
     */
    private static int getScreenType(Configuration config) {
        // The screen type comes from a text search of Configuration.toString(). Types are tried in
        // order 0 to 5 and the first match wins. No match returns 0, the same as an explicit
        // screenType=0.
        String configuration = config.toString();
        if (configuration.contains("screenType=0")) {
            return 0;
        }
        if (configuration.contains("screenType=1")) {
            return 1;
        }
        if (configuration.contains("screenType=2")) {
            return 2;
        }
        if (configuration.contains("screenType=3")) {
            return 3;
        }
        if (configuration.contains("screenType=4")) {
            return 4;
        }
        if (configuration.contains("screenType=5")) {
            return 5;
        }
        return 0;
    }

    /**
     * whether is flip device
     *
     * @return is flip device or not
     */
    private static boolean isFlipDevice() {
        boolean result = MiuiMultiDisplayTypeInfo.isFlipDevice();
        Log.i(TAG, "is flip device: " + result);
        return result;
    }
}
