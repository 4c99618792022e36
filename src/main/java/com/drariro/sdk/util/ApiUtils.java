package com.drariro.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about the cast service app that the client picks its protocol by.
 */
public final class ApiUtils {
    private ApiUtils() {
    }

    /** The installed version code of the package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Whether the cast service app offers its device scanner: a flag in its application meta-data. */
    public static boolean isSupportMiPlayScanner(Context context, String packageName) {
        return getMetaDataFlag(context, packageName, "support_miplay_scanner");
    }

    /** Whether the cast service app can mirror the screen: a flag in its application meta-data. */
    public static boolean isSupportMirrorAbility(Context context, String packageName) {
        return getMetaDataFlag(context, packageName, "support_mirror_ability");
    }

    private static boolean getMetaDataFlag(Context context, String packageName, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null && metaData.getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
