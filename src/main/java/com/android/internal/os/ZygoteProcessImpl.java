package com.android.internal.os;

/**
 * Impl of the host stub com.android.internal.os.ZygoteProcessStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class ZygoteProcessImpl implements com.android.internal.os.ZygoteProcessStub {
}
