package android.widget;

import android.content.Context;

/**
 * Stand-in for the host framework's stub FlingAnimationStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface FlingAnimationStub {
    default void abortAnimation() {}
    default boolean flywheel() { return false; }
    default int getFlingFlag() { return 0; }
    default int getFlingVelocityMaximum() { return 0; }
    default double getFlingVelocityScaled() { return 0; }
    default double getFlywheelParam1() { return 0; }
    default double getFlywheelParam2() { return 0; }
    default int getFlywheelParam3() { return 0; }
    default int getFlywheelVelocityThreshold() { return 0; }
    default int getOptimizeOfVelocityY(float oldVelocityY, int velocityY) { return 0; }
    default int getTouchFlywheelVelocityThreshold() { return 0; }
    default void initialize(Context context) {}
    default boolean isOptimizeEnable() { return false; }
    default boolean isOverScrolled() { return false; }
    default void setFlingFlag(int flag) {}
    default void setOverScrolled(boolean overScrolled) {}
}
