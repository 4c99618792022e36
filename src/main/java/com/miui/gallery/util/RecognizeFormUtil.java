/*
 * Decides once, when the class loads, whether form recognition can be offered, and isAvailable
 * returns that cached answer.
 */
package com.miui.gallery.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.miui.gallery.GalleryApp;
import com.miui.os.Rom;

import java.util.ArrayList;
import java.util.List;

public class RecognizeFormUtil {

    public static boolean sLoaded = false;
    public static final List<String> sBlackList = new ArrayList<String>() {{
        add("pine");
        add("sirius");
        add("olivelite");
        add("grus");
    }};

    static {
        // The checks short-circuit from left to right, so the package lookup in isSupport runs
        // only after the device, build and ROM checks have passed.
        sLoaded = !sBlackList.contains(Build.DEVICE) && !BuildUtil.isMiuiLiteV2() && !BuildUtil.isMiuiMiddle() && Rom.IS_MIUI && !Rom.IS_INTERNATIONAL && isSupport();
    }

    public static boolean isAvailable() {
        return sLoaded;
    }

    public static boolean isSupport() {
        PackageManager pm = GalleryApp.sGetAndroidContext().getPackageManager();
        boolean success = false;
        try {
            PackageInfo info = pm.getPackageInfo("com.xiaomi.scanner", 0);
            // The installed scanner must meet a minimum version code. If the package is not
            // installed, the exception is printed and the result stays false.
            success = info.versionCode >= 1322032303;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return success;
    }
}
