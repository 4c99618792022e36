package com.miui.nbi;

import android.content.Context;

/**
 * Stand-in for the host framework's stub MiuiNBIManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MiuiNBIManagerStub {
    static MiuiNBIManagerStub getInstance() { return com.miui.base.MiuiStubRegistry.get(MiuiNBIManagerStub.class); }
    default long getDisableVersionCode() { return 0; }
    default void init(Context context) {}
    default boolean isNBIEnable(Context context) { return false; }
}
