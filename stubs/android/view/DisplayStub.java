package android.view;

import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Stand-in for the host framework's stub DisplayStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface DisplayStub {
    default void getDisplayRealMetricsSize(DisplayMetrics outMetrics) {}
    default void getRealSize(Point outSize) {}
    default void init(Display display) {}
    default boolean isUIAgentDisplay() { return false; }
    default boolean miuiIgnoreMaxBounds() { return false; }
    default boolean miuiNoFlip() { return false; }
    default void sandboxForLetterbox() {}
}
