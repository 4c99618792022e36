package android.app;

import android.content.pm.SharedLibraryInfo;
import java.util.List;

/**
 * Stand-in for the host framework's stub AppDexPreLoadControllerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface AppDexPreLoadControllerStub {
    default AppDexLoadingParam getDexLoadingParam(String processName) { return null; }
    default void init() {}
    default boolean isDexPreloadDebuggable() { return false; }
    default boolean isDexPreloadEnabled() { return false; }
    default boolean isTopApp(String process) { return false; }
    default void uploadDexLoadingParams(List<SharedLibraryInfo> sharedLibraryInfos, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath, String processName) {}
}
