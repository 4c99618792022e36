/*
 * Decides whether a suspended-app dialog belongs to the timer flow, and hands timer intent and
 * user id work to SuspendedAppActivityInjector.
 */
package com.android.internal.app;

import android.content.Intent;
import android.content.pm.SuspendDialogInfo;

public class SuspendedAppActivityStubImpl implements SuspendedAppActivityStub {
    @Override // com.android.internal.app.SuspendedAppActivityStub
    public boolean ensureJumpToAppTimer(SuspendDialogInfo dialogInfo) {
        // Matches only when the dialog message equals the fixed marker string exactly. A null
        // dialogInfo or a null message gives false.
        return dialogInfo != null && "!miui_Suspended!".equals(dialogInfo.getDialogMessage());
    }

    @Override // com.android.internal.app.SuspendedAppActivityStub
    public Intent getTimerTargetIntent(String suspendedPackage, int userId) {
        return SuspendedAppActivityInjector.getTimerTargetIntent(suspendedPackage, userId);
    }

    @Override // com.android.internal.app.SuspendedAppActivityStub
    public int modifyUserId(int userId, Intent targetIntent) {
        return SuspendedAppActivityInjector.modifyUserId(userId, targetIntent);
    }
}
