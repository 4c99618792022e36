package com.miui.gallery.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miui.gallery.R;

import miui.util.FeatureParser;

/**
 * The gallery features that depend on the device and its region: share and home albums (the
 * cloud's, not in international builds) and the conversion of HDR videos (Dolby Vision, CineLook
 * HLG) for apps that can't play them, which the share and pick paths do for videos of at most
 * {@link #MORE_THAN_FOUR_MINUTES}.
 */
public class FeatureUtil {
    /** Four minutes, in the seconds of the media table's duration column. */
    public static final long MORE_THAN_FOUR_MINUTES = 4 * 60;

    public static boolean isSupportShareAlbum(Context context, boolean showToast) {
        boolean support = !BaseBuildUtil.isInternational();
        if (!support && showToast && context != null) {
            ToastUtils.makeText(context, R.string.error_share_not_support);
        }
        return support;
    }

    public static boolean isSupportHomeAlbum() {
        return !BaseBuildUtil.isInternational();
    }

    public static boolean isSupportConvertDolbyVision() {
        return FeatureParser.getBoolean("support_dolby_vision_convert", false);
    }

    public static boolean isSupportConvertCinlookHLG() {
        return FeatureParser.getBoolean("support_cinelook_hlg_convert", false);
    }

    /** The device's own apps play its HDR videos; another app gets the converted copy. */
    public static boolean isNeedConvertDolbyForApp(Context context, String packageName) {
        return !isSystemApp(context, packageName);
    }

    public static boolean isNeedConvertCineLookForApp(Context context, String packageName) {
        return !isSystemApp(context, packageName);
    }

    private static boolean isSystemApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
