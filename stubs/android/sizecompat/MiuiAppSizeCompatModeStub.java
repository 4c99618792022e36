package android.sizecompat;

import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the host framework's stub MiuiAppSizeCompatModeStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MiuiAppSizeCompatModeStub {
    default boolean isCompatPopup(WindowManager.LayoutParams windowAttributes, View view) { return false; }
    default boolean isEnabled() { return false; }
    default boolean isFlip() { return false; }
    default boolean isFlipFolded() { return false; }
    default boolean isFoldScreenDevice() { return false; }
    default boolean isMiuiCompatLogSwitch() { return false; }
    default boolean notUpdateInfoRotation(String name) { return false; }
}
