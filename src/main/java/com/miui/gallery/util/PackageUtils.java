package com.miui.gallery.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;

/** The installed apps as the gallery names them (written from its callers). */
public class PackageUtils {
    private PackageUtils() {
    }

    /** The label of the installed app of the package; the package name itself when no such app is installed. */
    public static String getAppNameByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        PackageManager pm = GalleryApp.sGetAndroidContext().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            return TextUtils.isEmpty(label) ? packageName : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
