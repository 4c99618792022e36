package com.android.internal.app;

import android.content.Intent;
import android.content.pm.SuspendDialogInfo;

/**
 * Stand-in for the host framework's stub SuspendedAppActivityStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface SuspendedAppActivityStub {
    default boolean ensureJumpToAppTimer(SuspendDialogInfo dialogInfo) { return false; }
    default Intent getTimerTargetIntent(String suspendedPackage, int userId) { return null; }
    default int modifyUserId(int userId, Intent targetIntent) { return 0; }
}
