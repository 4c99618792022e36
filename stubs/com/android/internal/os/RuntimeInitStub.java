package com.android.internal.os;

/**
 * Stand-in for the host framework's stub RuntimeInitStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class RuntimeInitStub {
    public String getDefaultUserAgent() { return null; }
    public int getOomAdjOfPid(int Pid) { return 0; }
    public void onJE(int pid, int uid, String threadName, Throwable e, boolean applicationIsNull) {}
    public String readCmdline(int pid) { return null; }
}
