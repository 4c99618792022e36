package com.android.internal.policy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for the host framework's stub DecorViewStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface DecorViewStub {
    static DecorViewStub getInstance() { return com.miui.base.MiuiStubRegistry.get(DecorViewStub.class); }
    default void afterDispatchKeyEvent(KeyEvent event, Activity activity) {}
    default void beforeDispatchKeyEvent(KeyEvent event) {}
    default ActionMode createActionMode(int type, ActionMode.Callback callback, View view) { return null; }
    default Activity getAttachedActivity(PhoneWindow window, View view, Activity activity) { return null; }
    default Insets getConsumedInsetsForFlip(Insets consumedInsets, int mLastBottomInset, boolean consumingNavBar, boolean mImmersive) { return null; }
    default Context getWindowContext(PhoneWindow window) { return null; }
    default void interceptDispatchKeyEvent(KeyEvent event, Activity activity) {}
    default boolean isEnsureBarContrasTestCompatMode(Activity activity) { return false; }
}
