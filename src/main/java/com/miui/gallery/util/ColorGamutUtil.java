/*
 * Decides whether an activity's window should use the wide color gamut, and switches it.
 * isWCGEnabled combines the system display color settings, a vendor camera property and the window
 * mode. changeWCG applies that answer to the window unless the window is in HDR. The remaining
 * helpers read the individual settings or open the bundled P3 ICC profile asset.
 */
package com.miui.gallery.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.os.FeatureHelper;

import java.io.IOException;
import java.io.InputStream;

import miuix.core.util.SystemProperties;

public class ColorGamutUtil {

    public static int getColorMode(Context context) {
        // Falls back to the device feature default when the setting has never been written.
        int defaultColorMode = FeatureHelper.getDefaultValue("default_display_color_mode");
        return Settings.System.getInt(context.getContentResolver(), "screen_optimize_mode", defaultColorMode);
    }

    public static int getColorSpace(Context context) {
        // Returns -1 when the color_space_mode setting is absent.
        return Settings.System.getInt(context.getContentResolver(), "color_space_mode", -1);
    }

    public static boolean isCameraSupportWideColor() {
        // True only when the property is exactly 1; a missing property reads as 0.
        return SystemProperties.getInt("persist.vendor.EnableP3ColorSpace", 0) == 1;
    }

    public static boolean isWCGEnabled(Activity activity) {
        int colorMode = getColorMode(activity);
        String tag = "ColorGamutUtil_" + activity.getClass().getSimpleName();

        // Color mode 3, or mode 4 with color space 1, enables it whatever the window mode. Any
        // other mode enables it only when the camera property is set and the activity is neither
        // multi-window nor small-window. For example, mode 4 with color space 0 and the property
        // at 1, full-screen, gives true.
        if (!(colorMode == 3 || (colorMode == 4 && getColorSpace(activity) == 1))) {
            if (!isCameraSupportWideColor()) {
                return  false;
            }
            if (ScreenUtils.isWindowModeMultiWindow(activity) || ScreenUtils.isSmallWindowMode(activity)) {
                Log.d(tag, " isWCGEnabled: false，other color mode, window is multiWindow or smallWindowMode.");
                return false;
            } else {
                Log.d(tag, "isWCGEnabled: true, other color mode, camera support");
                return true;
            }
        } else {
            Log.d(tag, "isWCGEnabled: true, colorMode support");
            return true;
        }
    }

    public static boolean isP3Mode(Activity activity) {
        return activity != null && activity.getWindow() != null && activity.getWindow().getColorMode() == ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT;
    }

    @SuppressLint("WrongConstant")
    public static void changeWCG(Activity activity) {
        String tag = "ColorGamutUtil_" + activity.getClass().getSimpleName();
        int colorMode = activity.getWindow().getColorMode();

        // HDR mode is left unchanged. In the other branches setColorMode is
        // called only when the mode actually changes.
        if (colorMode == ActivityInfo.COLOR_MODE_HDR) {
            //Hdr mode, do nothing
            Log.d(tag, "current color mode is hdr!");
        } else if (isWCGEnabled(activity)) {
            Log.d(tag, "changeWCG isWCGEnabled == true");
            if (colorMode != ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT) {
                activity.getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
            }
        } else {
            Log.d(tag, "changeWCG isWCGEnabled == false");
            if (colorMode != ActivityInfo.COLOR_MODE_DEFAULT) {
                activity.getWindow().setColorMode(ActivityInfo.COLOR_MODE_DEFAULT);
            }
        }
    }

    public static InputStream getIccProfileInputStream(Resources resources) {
        // Returns null when the asset cannot be opened; the caller owns the returned stream and
        // must close it.
        try {
            return resources.getAssets().open("icc/mi_dci_p3.icc");
        } catch (IOException e) {
            DefaultLogger.e("ColorGamutUtil", e);
        }
        return null;
    }
}
