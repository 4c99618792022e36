package android.app;

import android.content.Context;

/**
 * Stand-in for the host framework's stub MiuiPreloadClassStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MiuiPreloadClassStub {
    static MiuiPreloadClassStub getInstance() { return com.miui.base.MiuiStubRegistry.get(MiuiPreloadClassStub.class); }
    default void init(Context context, String packageName) {}
    default void invokeSetPreloadPackageEnabled(String packageName) {}
    default boolean isPreloadPkgs(String packageName) { return false; }
    default void preloadAppClassForStartUp(ClassLoader cl) {}
}
