package com.android.internal.os;

/**
 * Impl of the host stub com.android.internal.os.ProcessCpuTrackerStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class ProcessCpuTrackerImpl implements com.android.internal.os.ProcessCpuTrackerStub {
}
