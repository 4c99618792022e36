package android.view;

import android.content.res.Resources;
import android.graphics.Rect;

/**
 * Stand-in for the host framework's stub DisplayCutoutStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface DisplayCutoutStub {
    static DisplayCutoutStub get() { return com.miui.base.MiuiStubRegistry.get(DisplayCutoutStub.class); }
    default void adaptDisplayCutoutWhenLayout(WindowManager.LayoutParams attrs, InsetsState state, Rect outFrame) {}
    default void applyViewLocation(int[] location) {}
    default boolean isFlip() { return false; }
    default boolean isFlipFolded() { return false; }
    default boolean isFoldDevice() { return false; }
    default boolean isFoldFolded() { return false; }
    default void processMotionEvent(MotionEvent event, boolean mIsCompatPopup, ViewRootImpl mRootImpl, DisplayCutout mCutout) {}
    default void sandboxDisplayInfoForFlip(DisplayInfo mDisplayInfo, Resources mResources) {}
    default void setDeviceFolded(boolean folded) {}
}
