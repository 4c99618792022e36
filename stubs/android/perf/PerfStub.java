/*
 * Declares boost, hint and perf-lock requests keyed by package, activity or pid and a duration.
 * Each int method returns 0 here. perfGetProp returns null rather than its second argument, and
 * the void boosts do nothing.
 */
package android.perf;

/**
 * Stand-in for the host framework's stub PerfStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class PerfStub {
    public int perfActivityLaunchBoost(String pkgName, int activityId, int boostDuration) { return 0; }
    public int perfAnimBoost(String pkgName) { return 0; }
    public int perfAppUpdateBoost(String pkgName, int reqLockFreq, int duration) { return 0; }
    public void perfColdLaunchBoost(String pkgName, int activityId, int duration) {}
    public int perfDisplayRotationAnimBoost(String pkgName) { return 0; }
    public int perfDisplayRotationLatencyBoost(String pkgName) { return 0; }
    public int perfDragBoost(String pkgName, int activityId, int duration) { return 0; }
    public void perfEvent(int eventId, String pkg_name) {}
    public void perfFastLaunchBoost(String pkgName, int activityId, int duration) {}
    public int perfFirstDrawBoost(String pkgName, int activityId, int boostDuration) { return 0; }
    public int perfGetFeedback(int req, String userDataStr) { return 0; }
    public String perfGetProp(String opt, String res) { return null; }
    public int perfGetWorkLoadType(String pkgName) { return 0; }
    public int perfHint(int hint, String userDataStr, int userData, int profileId) { return 0; }
    public int perfIOPrefetchStart(int pid, String pkgName, String codePath) { return 0; }
    public int perfLockAcqAndRelease(int handle, int duration, int num_args, int reserveNumArgs, int... list) { return 0; }
    public int perfLockAcquire(int duration, int... list) { return 0; }
    public int perfLockRelease() { return 0; }
    public int perfLockReleaseHandler(int handle) { return 0; }
    public int perfMTPBoost(String pkgName, int activityId, int duration) { return 0; }
    public int perfPackageInstallBoost(String pkgName, int skipLatencyFlag, int boostDuration) { return 0; }
    public int perfPerformanceModeBoost(String pkgName, int profile, int duration) { return 0; }
    public int perfProcessKillBoost(String pkgName, int isKillingAppFound, int boostDuration) { return 0; }
    public int perfRenderThreadBoost(String pkgName, int currPid, int boostDuration) { return 0; }
    public int perfScrollBoost(String pkgName, int activityId, int boostDuration) { return 0; }
    public int perfTapBoost() { return 0; }
    public int perfTouchBoost() { return 0; }
    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat) { return 0; }
    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat, String codePath) { return 0; }
    public void perfWarmLaunchBoost(String pkgName, int activityId, int duration) {}
}
