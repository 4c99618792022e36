package android.content.pm;

import android.content.Context;

/**
 * Stand-in for the host framework's stub PackageManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class PackageManagerStub {
    public static PackageManagerStub get() { return com.miui.base.MiuiStubRegistry.get(PackageManagerStub.class); }
    public String getOneTimeManagerPackageName(Context context) { return null; }
    public String getPermissionControllerPackageName(String packageName) { return null; }
    public boolean isOptimizationMode() { return false; }
}
