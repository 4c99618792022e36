package com.miui.gallery.util;

import android.app.ActivityManager;
import android.app.Application;

/** The current process: its name, and whether the user sees the app now. */
public class ProcessUtils {

    /** The name of this process, e.g. "com.miui.gallery" or "com.miui.gallery:widgetProvider". */
    public static String currentProcessName() {
        return Application.getProcessName();
    }

    /** True while the process runs a foreground activity or service. */
    public static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
    }
}
