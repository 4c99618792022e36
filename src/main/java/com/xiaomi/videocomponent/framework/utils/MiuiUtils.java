/*
 * Small checks on windowing mode and accessibility state, plus a map keyed weakly by Activity.
 */
package com.xiaomi.videocomponent.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.accessibility.AccessibilityManager;

import java.util.WeakHashMap;

public class MiuiUtils {
    /**
     * Weak keys let an Activity be garbage-collected, after which its entry disappears.
     */
    public static WeakHashMap<Activity, Boolean> mActiivtyMap = new WeakHashMap<>();

    public static boolean isMIUIV12Above() {
        return true;
    }

    public static boolean isInFreedomWindow(Configuration configuration) {
        // Detects freeform mode by searching the text produced by Configuration.toString().
        return configuration.toString().contains("mWindowingMode=freeform");
    }

    public static boolean isAccessibilityEnable(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getApplicationContext().getSystemService("accessibility");
        // True only when accessibility and touch exploration are both on; a missing manager gives
        // false.
        return accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }
}
