package com.android.internal.os;

import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the host framework's stub AnrEnhanceStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class AnrEnhanceStub {
    public boolean skipUnrecoverableAnrDialog(ApplicationInfo info, int uid, String report) { return false; }
}
