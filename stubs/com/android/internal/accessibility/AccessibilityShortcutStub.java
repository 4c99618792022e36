package com.android.internal.accessibility;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the host framework's stub AccessibilityShortcutStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface AccessibilityShortcutStub {
    default void adaptCutout(Dialog dialog) {}
    default Dialog createMiuiShortcutWarningDialog(Context context, int userId, AccessibilityShortcutController.FrameworkObjectProvider frameworkObjectProvider, String title, String message) { return null; }
}
