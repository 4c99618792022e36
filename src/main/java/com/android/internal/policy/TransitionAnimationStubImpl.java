package com.android.internal.policy;

/**
 * Impl of the host stub com.android.internal.policy.TransitionAnimationStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class TransitionAnimationStubImpl implements com.android.internal.policy.TransitionAnimationStub {
}
