package com.android.internal.app;

/**
 * Impl of the host stub com.android.internal.app.AlertControllerStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class AlertControllerImpl implements com.android.internal.app.AlertControllerStub {
}
