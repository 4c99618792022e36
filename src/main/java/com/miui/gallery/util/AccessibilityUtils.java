package com.miui.gallery.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility state: whether a screen reader (TalkBack: accessibility on with touch exploration) is in use.
 */
public class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    public static boolean isTalkBackEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
