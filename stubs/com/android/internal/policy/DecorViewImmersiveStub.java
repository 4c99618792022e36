package com.android.internal.policy;

import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowInsets;

/**
 * Stand-in for the host framework's stub DecorViewImmersiveStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface DecorViewImmersiveStub {
    default int getNavigationBarColor(int navigationBarColor) { return 0; }
    default boolean isDialogImmersive() { return false; }
    default boolean isForceImmersive() { return false; }
    default void onActive() {}
    default void onApplyWindowInsets(WindowInsets windowInsets) {}
    default void onAttachedToWindow(DecorView decorView, Context context) {}
    default void onConfigurationChanged(Configuration configuration) {}
    default void onDetachedFromWindow(Context context) {}
    default void onLayout(boolean changed, int left, int top, int right, int bottom) {}
    default void onPreDraw() {}
    default void onWindowFocusChanged(boolean hasWindowFocus) {}
    default void setForceImmersiveNavBar(boolean immersive) {}
    default void setNotifyDrawForImmersive(boolean notify) {}
    default boolean shouldNotifyDrawForImmersive() { return false; }
}
