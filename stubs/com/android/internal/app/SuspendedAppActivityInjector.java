package com.android.internal.app;

import android.content.Intent;

/**
 * Stand-in for the vendor framework's hooks of the suspended-app screen (vendor framework, which can't be had):
 * the vendor's app timer screen, to which a package suspended by a usage timer leads, is not on this machine,
 * so there is no timer intent and the target user stays the given one.
 */
public final class SuspendedAppActivityInjector {
    private SuspendedAppActivityInjector() {
    }

    public static Intent getTimerTargetIntent(String suspendedPackage, int userId) {
        return null;
    }

    public static int modifyUserId(int userId, Intent targetIntent) {
        return userId;
    }
}
