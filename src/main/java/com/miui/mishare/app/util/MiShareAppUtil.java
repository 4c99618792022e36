/*
 * Static checks on the shared connectivity package: whether the running app is that package,
 * whether the newer OS2 list style may be used, and whether the package's share activity can be
 * resolved.
 */
package com.miui.mishare.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

import miuix.animation.utils.LogUtils;

public class MiShareAppUtil {
    private static final String TAG = "MiShareAppUtil";

    public static boolean isMiShare(String packageName) {
        return "com.miui.mishare.connectivity".equals(packageName);
    }

    /**
     * Always true inside the connectivity package itself. Anywhere else it needs an OS version
     * code of at least 2 and a loadable SpacesItemDecor class.
     */
    public static boolean supportOS2Style(Context context) {
        return MiShareAppUtil.isMiShare(context.getPackageName())
                || (OSUtils.isOverOS2Version() && MiShareAppUtil.frameworkSupportOS2MiShareStyle());
    }

    public static boolean frameworkSupportOS2MiShareStyle() {
        try {
            // Class.forName serves only as a presence probe; the loaded class is never used.
            Class.forName("com.miui.mishare.app.rom.adapter.SpacesItemDecor");
            LogUtils.debug("is new framework");
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.debug("is not new framework");
            return false;
        }
    }

    /**
     * A null context gives false, and so does any exception thrown by the query, which is logged.
     */
    public static boolean isMiShareActivityAvailable(Context context) {
        if (context == null) {
            return false;
        }

        try {
            Intent intent = new Intent("com.miui.mishare.connectivity.Share");
            intent.setPackage("com.miui.mishare.connectivity");
            // MATCH_DEFAULT_ONLY limits the result to activities that declare CATEGORY_DEFAULT,
            // which are the ones an implicit intent can start.
            List<ResolveInfo> infoList = context.getPackageManager()
                                                 .queryIntentActivities(
                                                         intent, PackageManager.MATCH_DEFAULT_ONLY);
            return !infoList.isEmpty();
        } catch (Exception ex) {
            Log.e(TAG, "query mishare activity failed. " + ex);
            return false;
        }
    }
}
