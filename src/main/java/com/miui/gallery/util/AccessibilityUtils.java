package com.miui.gallery.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility state that the pages adapt to.
 */
public class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    /** Whether a screen reader explores the screen by touch (TalkBack on). */
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager manager = context == null ? null : context.getSystemService(AccessibilityManager.class);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
