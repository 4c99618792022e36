/*
 * Decides whether a one-hop tips view should be offered and records that it was shown.
 * isShowTipsView runs a device-name check, an NFC check and three integer settings in turn,
 * returning false at the first that fails. setTipsViewShowed writes the flag that isTipsViewShowed
 * reads, so after one successful call the view is no longer offered. isDeviceSupportOneHop checks
 * a separate, longer name list.
 */
package com.miui.mishare.app.util;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class MiShareSettingsUtils {

    private static final String TAG = "MiShareSettingsUtils";

    private static final int NEAR_SHARE_DISABLED = 0;
    private static final int NEAR_SHARE_ENABLED = 1;
    private static final int NEAR_SHARE_NOT_USED = 0;
    private static final int NEAR_SHARE_USED = 1;

    private static final int TIPS_VIEW_NOT_SHOWED = 0;
    private static final int TIPS_VIEW_SHOWED = 1;

    private static final String SU_KEY_TIPS_VIEW_SHOWED = "mishare_tips_view_showed";
    private static final String SU_KEY_NEAR_SHARE = "mishare_near_share";
    private static final String SU_KEY_NEAR_SHARE_USED = "mishare_near_share_used";

    /**
     * Matched exactly and case-sensitively by isDeviceSupportOneHop; Arrays.asList gives a
     * fixed-size list, so adding or removing entries at runtime throws.
     */
    private static final List<String> SUPPORT_ONEHOP_DEVICES = Arrays.asList(
        "aurora",
        "shennong",
        "shennong_t",
        "houji",
        "ruyi",
        "chenfeng",
        "vermeer",
        "duchamp",
        "manet",
        "rothko",
        "garnet",
        "peridot",
        "goku",
        "dijun",
        "xuanyuan",
        "haotian",
        "dada",
        "bixi",
        "luming",
        "rodin",
        "onyx",
        "zorn",
        "miro",
        "dali",
        "nezha",
        "popsicle",
        "pudding",
        "klee",
        "annibale",
        "myron",
        "pandora"
    );

    /**
     * An unset key counts as enabled because the default is NEAR_SHARE_ENABLED, and any stored
     * value other than 0, such as 2, also counts as enabled.
     */
    private static boolean isNearShareEnabled(Context context) {
        return Settings.System.getInt(
            context.getContentResolver(),
            SU_KEY_NEAR_SHARE,
            NEAR_SHARE_ENABLED
        ) != NEAR_SHARE_DISABLED;
    }

    /**
     * Only a stored 1 counts as used; an unset key reads 0.
     */
    private static boolean isNearShareUsed(Context context) {
        return Settings.System.getInt(
            context.getContentResolver(),
            SU_KEY_NEAR_SHARE_USED,
            NEAR_SHARE_NOT_USED
        ) == NEAR_SHARE_USED;
    }

    private static boolean isTipsViewShowed(Context context) {
        boolean isShowed = Settings.Global.getInt(
            context.getContentResolver(),
            SU_KEY_TIPS_VIEW_SHOWED,
            TIPS_VIEW_NOT_SHOWED
        ) == TIPS_VIEW_SHOWED;
        // The System table is checked too because setTipsViewShowed writes only there; a 1 in
        // either table is enough.
        isShowed |= Settings.System.getInt(
            context.getContentResolver(),
            SU_KEY_TIPS_VIEW_SHOWED,
            TIPS_VIEW_NOT_SHOWED
        ) == TIPS_VIEW_SHOWED;
        return isShowed;
    }

    public static void setTipsViewShowed(Context context) {
        // Any exception from the write is logged and swallowed, so the caller cannot tell whether
        // the flag was stored.
        try {
            Settings.System.putInt(
                context.getContentResolver(),
                SU_KEY_TIPS_VIEW_SHOWED,
                TIPS_VIEW_SHOWED
            );
        } catch (Exception e) {
            Log.e(TAG, "set tips view showed failed");
        }
    }

    public static boolean isShowTipsView(Context context) {
        if (context == null) {
            Log.w(TAG, "context is null!");
            return false;
        }

        // An unset property reads as empty and fails here; only these three names pass,
        // independent of SUPPORT_ONEHOP_DEVICES.
        String deviceProduct = SystemProperties.get("ro.product.device", "");
        if (!TextUtils.equals("dijun", deviceProduct)
            && !TextUtils.equals("bixi", deviceProduct)
            && !TextUtils.equals("luming", deviceProduct)) {
            Log.i(TAG, "current device not support one hop!");
            return false;
        }

        // A null adapter, meaning no NFC hardware, is treated the same as NFC switched off.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            Log.i(TAG, "not support nfc or nfc is disabled!");
            return false;
        }

        if (isTipsViewShowed(context)) {
            Log.i(TAG, "is tips view showed!");
            return false;
        }

        if (!isNearShareEnabled(context)) {
            Log.i(TAG, "near share disabled!");
            return false;
        }

        if (isNearShareUsed(context)) {
            Log.i(TAG, "near share used!");
            return false;
        }

        return true;
    }

    /**
     * A null name returns false, since the list holds no null entry.
     */
    public static boolean isDeviceSupportOneHop(String deviceProduct) {
        return SUPPORT_ONEHOP_DEVICES.contains(deviceProduct);
    }
}
