package com.miui.gallery.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.Display;

import com.miui.gallery.GalleryApp;

import java.util.Locale;

/**
 * What kind of device and build this is: phone, pad, foldable or flip; global or China ROM and its region;
 * screen size classes in dp. Device facts come from the build's system properties, screen facts from the
 * current configuration.
 */
public class BaseBuildUtil {
    /** Smallest width (dp) from which a window counts as a large screen. */
    public static final int BIG_SCREEN_DEVICE_STANDARD = 600;
    /** Smallest width (dp) of a foldable's inner screen. */
    public static final int FOLD_SCREEN_DEVICE_STANDARD = 520;
    /** Smallest width (dp) from which a landscape window is a large horizontal window. */
    public static final int BIG_HORIZONTAL_WINDOW_STANDARD = 640;

    public static final String PHONE_TYPE_PHONE = "phone";
    public static final String PHONE_TYPE_PAD = "pad";
    public static final String PHONE_TYPE_FOLD = "fold";
    public static final String PHONE_TYPE_FLIP = "flip";

    private static String prop(String key) {
        return SystemProperties.get(key, "");
    }

    public static boolean isInternational() {
        return prop("ro.product.mod_device").endsWith("_global");
    }

    public static String getRegion() {
        String region = prop("ro.miui.region");
        return TextUtils.isEmpty(region) ? Locale.getDefault().getCountry() : region;
    }

    public static boolean isRegionCN() {
        return "CN".equalsIgnoreCase(getRegion());
    }

    public static String getRomCustomizeRegion() {
        return prop("ro.miui.customized.region");
    }

    public static String getRomBuildRegion() {
        return prop("ro.miui.build.region");
    }

    public static boolean isPad() {
        return "tablet".equals(prop("ro.build.characteristics"));
    }

    public static boolean isFoldableDevice() {
        return !TextUtils.isEmpty(prop("persist.sys.muiltdisplay_type")) && "2".equals(prop("persist.sys.muiltdisplay_type"));
    }

    public static boolean isFlipDevice() {
        return "1".equals(prop("ro.config.flip_device"));
    }

    public static String getPhoneType() {
        if (isPad()) {
            return PHONE_TYPE_PAD;
        }
        if (isFoldableDevice()) {
            return PHONE_TYPE_FOLD;
        }
        return isFlipDevice() ? PHONE_TYPE_FLIP : PHONE_TYPE_PHONE;
    }

    private static Configuration config() {
        return GalleryApp.sGetAndroidContext().getResources().getConfiguration();
    }

    public static int getCurScreenWidthInDip() {
        return config().screenWidthDp;
    }

    public static int getCurScreenHeightInDip() {
        return config().screenHeightDp;
    }

    /** "inside" on a foldable's large inner screen, "outside" on its cover screen. */
    public static String getScreenType() {
        return config().smallestScreenWidthDp >= FOLD_SCREEN_DEVICE_STANDARD ? "inside" : "outside";
    }

    public static boolean isFoldInternalScreen() {
        return isFoldableDevice() && "inside".equals(getScreenType());
    }

    public static boolean isFoldExternalScreen() {
        return isFoldableDevice() && "outside".equals(getScreenType());
    }

    /** A flip phone showing on its small cover screen. */
    public static boolean isFlipTinyScreen() {
        return isFlipDevice() && config().smallestScreenWidthDp < 300;
    }

    public static boolean isRearDisplay(Context context) {
        if (context == null || !isFlipDevice()) {
            return false;
        }
        Display display = context.getDisplay();
        return display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY;
    }

    public static boolean isLargeScreen() {
        return isPad() || isFoldInternalScreen();
    }

    public static boolean isLargeScreenDevice() {
        return isPad() || isFoldableDevice();
    }

    public static boolean isLargeScreenIndependentOrientation() {
        return config().smallestScreenWidthDp >= BIG_SCREEN_DEVICE_STANDARD;
    }

    public static boolean isLargeHorizontalWindow() {
        Configuration c = config();
        return c.orientation == Configuration.ORIENTATION_LANDSCAPE && c.smallestScreenWidthDp >= BIG_HORIZONTAL_WINDOW_STANDARD;
    }

    public static boolean isResizableDevice() {
        return isLargeScreenDevice();
    }

    public static boolean isLowRamDevice() {
        ActivityManager am = (ActivityManager) GalleryApp.sGetAndroidContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public static boolean isSupportShare() {
        return !isInternational();
    }

    public static boolean isSupportSystemShare() {
        return !isPad();
    }

    public static boolean isSupportPinToSubScreen() {
        return isFlipDevice();
    }

    public static boolean isTibetan() {
        return "bo".equals(Locale.getDefault().getLanguage());
    }
}
