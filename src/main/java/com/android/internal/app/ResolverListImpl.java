package com.android.internal.app;

/**
 * Impl of the host stub com.android.internal.app.ResolverListStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class ResolverListImpl implements com.android.internal.app.ResolverListStub {
}
