package android.view;

import android.content.Context;

/**
 * Stand-in for the host framework's stub FlingPromotionStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface FlingPromotionStub {
    default long getFlingFrameInterval() { return 0; }
    default void init(Context context) {}
    default boolean isFlingPromotionEnable() { return false; }
    default boolean isFlingSlow(int position) { return false; }
    default void setFlingState() {}
    default boolean skipFrameIfNeeded(long frameIntervalNanos) { return false; }
}
