/*
 * Answers, for the shortcut settings, whether each optional shortcut function or trigger can be
 * offered on this device. Each check probes one source: an installed package or its manifest
 * meta-data, a resolvable activity, a feature flag, a global setting, a sensor, or a content
 * provider row. The package and provider checks catch lookup failures and report false instead of
 * throwing. The two map getters forward to the ShortcutFunctionManager singleton, which calls
 * these checks while it filters its XML config.
 */
package miui.hardware.input.shortcut;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.util.Slog;

import java.util.List;
import java.util.Map;

import miui.util.DeviceLevel;
import miui.util.FeatureParser;

public class MiInputShortcutFeature {
    private static final String TAG = "MiInputShortcutFeature";

    /**
     * Get all shortcut function map current system supports
     * @return Map<String, Map<String, List<String>>>:
     * (FunctionList: (actionKey, actionList)*)*
     */
    public static Map<String, Map<String, List<String>>> getAllSupportShortcutInfoMap() {
        // Returns the shared map itself, not a snapshot. The first call creates the singleton,
        // which parses the config.
        return ShortcutFunctionManager.getInstance().getAllSupportShortcutInfoMap();
    }

    /**
     * Get all shortcut function map current system supports
     * @return Map<String, Map<String, List<String>>>:
     * (FunctionList: (actionKey, actionList)*)*
     */
    public static Map<String, Map<String, List<String>>> getAllSupportShortcutInfoMap(boolean needReinit) {
        // When needReinit is true, the map is cleared and reparsed before it is returned, so
        // callers see a fresh filter of installed packages and settings. The same map object is
        // returned either way.
        return ShortcutFunctionManager.getInstance().getAllSupportShortcutInfoMap(needReinit);
    }


    /**
     * Check is accessibility feature , it will depend on the MIUI support
     */
    public static boolean supportAccessibilityFeature() {
        // True only when the accessibility package is installed and its manifest meta-data carries
        // this boolean key set to true.
        return isPackagesSupportMetaDataFeature("com.miui.accessibility",
            ActivityThread.currentActivityThread().getSystemContext(),
            "com.miui.accessibility.adapt_backtap");
    }

    /**
     * A missing package, absent meta-data or absent key each yield false. Lookup exceptions are
     * printed and swallowed.
     */
    private static boolean isPackagesSupportMetaDataFeature(String packageAction, Context context, String metaDateKey) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                packageAction, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getBoolean(metaDateKey, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean supportSoundRecord(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.android.soundrecorder",
                PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Slog.w(TAG, "package com.android.soundrecorder not Exist");
            return false;
        }

        try {
            // If this package is missing or has no meta-data, the lookup or getInt throws, and the
            // exception is caught as false. An absent key gives the default -1, which also fails
            // the check below, while 2 or more passes.
            ApplicationInfo appInfo = packageManager.getApplicationInfo("com.miui.securitycore", PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            int version = metaData.getInt("miuiShortCutVersion", -1);
            Slog.w(TAG, "miuiShortCutVersion version: " + version);
            return version >= 2;
        } catch (Exception e) {
            Slog.w(TAG, "get miuiShortCutVersion info failed");
            return false;
        }
    }

    /**
     * Only installation of the package is checked, not any of its components.
     */
    public static boolean supportCalculator(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.miui.calculator",
                PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Slog.w(TAG, "package com.miui.calculator not Exist");
            return false;
        }
        return true;
    }

    public static boolean supportSmartHome(Context context) {
        Intent intent = new Intent().setClassName("com.miui.smarthomeplus",
            "com.miui.smarthomeplus.UWBEntryActivity");
        // Supported when at least one activity resolves for this explicit component, so the
        // package must be installed and contain that activity.
        List<ResolveInfo> list = context.getPackageManager()
            .queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }

    public static boolean supportPartialScreenShot() {
        // A value defined in the device feature config wins. Otherwise the default is true for
        // every lite level except 2.
        return FeatureParser.getBoolean("is_support_partial_screenshot", DeviceLevel.getMiuiLiteVersion() != 2);
    }

    public static boolean supportKnockFeature(Context context) {
        // Reads a global setting rather than probing hardware, so knock support follows whatever
        // value the system stored.
        return MiuiSettings.Global.getBoolean(context.getContentResolver(), "support_knock");
    }

    public static boolean supportBackTapSensorFeature(Context context) {
        // Vendor-specific back tap sensor type
        return ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(33171045) != null;
    }

    public static boolean supportFingerPrintDoubleTap() {
        return FeatureParser.getBoolean("is_support_fingerprint_tap", false);
    }

    public static boolean supportXiaoAi(Context context) {
        try {
            // Flags 0 only asks whether the package exists.
            context.getPackageManager().getPackageInfo("com.miui.voiceassist", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Slog.w("SystemSettings", "isXiaoAiExist: noExist");
            return false;
        }
    }

    public static boolean supportGamepadGameBoosterShortcut(Context context) {
        // Requires both the device flag, which defaults to false, and the installed package. The
        // flag is checked first, so the package lookup is skipped when it is off.
        boolean supportGameBooster = FeatureParser.getBoolean("support_gamepad_gamebooster_shortcut", false);
        if (!supportGameBooster) {
            return false;
        } else {
            try {
                context.getPackageManager().getPackageInfo("com.miui.gamebooster", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                Slog.w("SystemSettings", "isGameBoosterExist: noExist");
                return false;
            }
        }
    }

    public static boolean supportAccessibilityLiveSubtitles() {
        // The provider reports its state in the first column of its first row.
        Uri AI_SOUND_STATE_URI = Uri.parse("content://com.xiaomi.aiasst.vision/pickSoundState");

        Cursor cursor = null;
        boolean result = false;
        try {
            Context context = ActivityThread.currentActivityThread().getSystemContext();
            if (context == null) {
                Slog.d(TAG, "get context fail");
                return result;
            }
            cursor = context.getContentResolver().query(AI_SOUND_STATE_URI, null, null, null, null);
            // A positive value means supported. A null or empty cursor, a missing context, or any
            // query exception all fall through to false.
            if (cursor != null && cursor.moveToFirst()) {
                return (cursor.getInt(0) > 0);
            }
        } catch (Exception e) {
            Slog.d(TAG, "invoke isSupportAiPickSound error!" + e);
        } finally {
            // Closing in finally also covers the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
