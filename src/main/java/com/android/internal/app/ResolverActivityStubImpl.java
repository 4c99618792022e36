package com.android.internal.app;

/**
 * Impl of the host stub com.android.internal.app.ResolverActivityStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class ResolverActivityStubImpl implements com.android.internal.app.ResolverActivityStub {
}
