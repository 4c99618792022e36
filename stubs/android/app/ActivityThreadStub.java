package android.app;

import android.content.pm.SharedLibraryInfo;
import android.graphics.Rect;
import java.util.List;

/**
 * Stand-in for the host framework's stub ActivityThreadStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ActivityThreadStub {
    default void checkScoutStateOnInputEvent(int InputLatency) {}
    default Rect getBoundsCompatBounds(ActivityThread thread) { return null; }
    default float getMiuiSizeCompatScale(ActivityThread thread, float defScale) { return 0; }
    default boolean getRegisterMqsResult() { return false; }
    default boolean inMiuiSizeCompatScaleMode(ActivityThread thread) { return false; }
    default boolean isDexPreloadDebuggable() { return false; }
    default int[] notifyDexPreload(String processName, List<SharedLibraryInfo> sharedLibraryInfos, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) { return null; }
    default void registerApplicationScoutThread(int pid) {}
    default void setRegisterMqsResult(boolean result) {}
}
