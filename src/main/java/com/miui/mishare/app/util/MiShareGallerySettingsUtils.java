/*
 * Decides whether to show a tap-share tips view by chaining checks on the device code, OS version,
 * class presence, package meta-data, NFC, system settings and region. isShowTipsView returns false
 * at the first check that fails. The one early true comes when the agreement setting is not yet
 * accepted, and it skips the near-share and region checks. The helper methods each read one source
 * and return false when it is missing.
 */
package com.miui.mishare.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import miui.os.Build;

import miuix.core.util.SystemProperties;
import miuix.internal.util.ReflectUtil;

public class MiShareGallerySettingsUtils {
    private static final String TAG = "MiShareGallerySettingsUtils";

    /**
     * Used only on international builds, where these codes are compared exactly against
     * ro.product.device.
     */
    public static final List<String> SUPPORT_TAPSHARE_DEVICES_GLOBAL = Arrays.asList(
            "klimt",
            "goya"
    );


    /**
     * Defaults to 1 when the setting is absent, and any nonzero value counts as enabled.
     */
    public static boolean isNearShareEnabled(Context context) {
        boolean enabled = Settings.System.getInt(context.getContentResolver(),
                "mishare_near_share", 1) != 0;
        Log.d(TAG, "is near share enabled: " + enabled);
        return enabled;
    }

    /**
     * Defaults to 0, and only exactly 1 counts as agreed; a stored 2 reads as not agreed.
     */
    public static boolean isCtaAgreed(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        boolean isAgreed = Settings.System.getInt(
                contentResolver, "mishare_cta_agree", 0) == 1;
        Log.d(TAG, "is mishare cta agree: " + isAgreed);
        return isAgreed;
    }

    public static boolean isShowTipsView(Context context) {
        if (context == null) {
            Log.i(TAG, "context is null!");
            return false;
        }
        // An empty device code fails the list check on international builds but passes on others.
        String device = SystemProperties.get("ro.product.device", "");
        // first check current device is support tap share!
        if (!isDeviceSupportTapShare(device)) {
            return false;
        }

        //Check version and model for special Os
        if (OSUtils.isOS2Version()) {
            // On OS2, three named device codes bypass the per-device lookup, but the ROM class
            // probe below still applies to them.
            if (!TextUtils.equals("dijun", device) && !TextUtils.equals("bixi", device) && !TextUtils.equals("luming", device) && !isDeviceSupportOneHop(device)) {
                Log.i(TAG, "current device not support one hop in os2 rom!");
                return false;
            }
            if (!isRomSupportOneHop()) {
                Log.i(TAG, "rom not support one hop!");
                return false;
            }
        } else if (OSUtils.isOverOS3Version()) {
            if (!isDeviceSupportOneHop(device)) {
                Log.i(TAG, "current device not support tap share in os3 rom!");
                return false;
            }
        } else {
            Log.i(TAG, "current rom not support!");
            return false;
        }

        if (!isMiShareSupportOneHop(context)) {
            Log.i(TAG, "mishare version not support one hop!");
            return false;
        }

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            Log.i(TAG, "not support nfc or nfc is disabled!");
            return false;
        }
        // Returns true here without looking at the near-share setting or the region.
        if (!isCtaAgreed(context)) {
            Log.i(TAG, "mishare cta not agree! show tips view!");
            return true;
        }
        if (!isNearShareEnabled(context)) {
            Log.i(TAG, "near share disabled!");
            return false;
        }
        if (!RegionUtil.isRegionSupportTapShare()) {
            return false;
        }
        Log.i(TAG, "show tips view!");
        return true;
    }

    public static boolean isDeviceSupportTapShare(String device) {
        // On builds that are not international, every device passes this check.
        if (Build.IS_INTERNATIONAL_BUILD) {
            Log.i(TAG, "global rom, check global device list!");
            return SUPPORT_TAPSHARE_DEVICES_GLOBAL.contains(device);
        }
        return true; // other rom not check device!
    }

    public static boolean isRomSupportOneHop() {
        boolean isSystemSharePage;
        try {
            // The presence of this class is the test of ROM support; when it is absent, the stack
            // trace is printed and false is returned.
            Class.forName("com.miui.mishare.app.view.NearShareTipsView");
            isSystemSharePage = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            isSystemSharePage = false;
        }
        Log.i(TAG, "is rom support one hop: " + isSystemSharePage);
        return isSystemSharePage;
    }

    public static boolean isDeviceSupportOneHop(String deviceModel) {
        try {
            Class<?> cls = Class.forName("com.miui.mishare.app.util.MiShareSettingsUtils");
            // Calls the static method by reflection. A null or false result both give false,
            // because Boolean.TRUE.equals only accepts TRUE.
            Boolean isSupportOneHop = ReflectUtil.callStaticObjectMethod(cls, Boolean.class, "isDeviceSupportOneHop", new Class[]{String.class}, new Object[]{deviceModel});
            Log.i(TAG, "isDeviceSupportOneHop:" + isSupportOneHop);
            return Boolean.TRUE.equals(isSupportOneHop);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "isDeviceSupportOneHop|ClassNotFoundException" + e.getMessage());
            return false;
        }
    }

    public static boolean isMiShareSupportOneHop(Context context) {
        Bundle metaData = getMetaData(context, "com.miui.mishare.connectivity");
        if (metaData == null) {
            Log.w(TAG, "get mishare meta data failed!");
            return false;
        }
        // A missing key reads as 0; only a positive value counts as support.
        if (metaData.getInt("support_one_hop_feature", 0) <= 0) {
            return false;
        }
        Log.i(TAG, " mishare version support one hop!");
        return true;
    }

    /**
     * Returns null when the package is not installed. appInfo.metaData can itself be null when the
     * package declares no meta-data, which callers must handle.
     */
    public static Bundle getMetaData(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {}
        if (appInfo != null) {
            return appInfo.metaData;
        }
        return null; // return null if appInfo is null
    }
}
