package com.miui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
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

    /** The same for a fragment's page: its activity's action bar before the fragment's view. */
    public static void setAccessibilityOrder(androidx.fragment.app.Fragment fragment) {
        setAccessibilityOrder(fragment.getActivity(), fragment.getView());
    }

    /** A screen reader reads the page's action bar before its content. */
    public static void setAccessibilityOrder(Activity activity, View content) {
        if (activity == null || content == null) {
            return;
        }
        View actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        if (actionBar != null) {
            content.setAccessibilityTraversalAfter(actionBar.getId());
        }
    }
}
