package android.app;

import android.content.Context;

/**
 * Stand-in for the host framework's stub SmartArtManager (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface SmartArtManager {
    default void doFrameEnd() {}
    default void doFrameStart() {}
    default void init(String processName, String currentPkg, Context context) {}
    default void onSmartArt(boolean disable) {}
}
