/*
 * Turns named boost requests into fixed numeric hint codes and sends them, along with generic
 * lock, property, feedback, prefetch and event calls, to one BoostFramework created in the
 * constructor. Most named boosts log their arguments and call perfHint with a fixed code, the
 * package name, an int and a duration. The launch boosts use perfHintAsync and return nothing.
 * Three boosts return 0 without reaching the framework. The framework reference is the only state
 * kept.
 */
package android.perf;

import android.util.Log;

public class PerfStubImpl extends PerfStub {
    public static final String TAG = "PerfStubImpl";

    /**
     * Sole backend; every method that does more than return 0 delegates to it.
     */
    private BoostFramework mBoost;

    public PerfStubImpl() {
        mBoost = new BoostFramework();
    }

    /**
     * Sends hint code 4224 with the activity id as the int argument and returns the framework's
     * result directly.
     */
    public int perfScrollBoost(String pkgName, int activityId, int boostDuration) {
        Log.d(TAG, "perfScrollBoost: " + pkgName + ", " + activityId + ", " + boostDuration);
        return mBoost.perfHint(4224, pkgName, activityId, boostDuration);
    }

    /**
     * perfHintAsync returns nothing, so the caller gets no handle or status for this boost.
     */
    public void perfColdLaunchBoost(String pkgName, int activityId, int duration) {
        Log.d(TAG, "perfColdLaunchBoost: " + pkgName + ", " + activityId + ", " + duration);
        mBoost.perfHintAsync(4225, pkgName, activityId, duration);
    }

    public void perfWarmLaunchBoost(String pkgName, int activityId, int duration) {
        Log.d(TAG, "perfWarmLaunchBoost: " + pkgName + ", " + activityId + ", " + duration);
        mBoost.perfHintAsync(4226, pkgName, activityId, duration);
    }

    /**
     * Sends the same hint code, 4225, as perfColdLaunchBoost, so the framework receives a fast
     * launch and a cold launch identically; only the log line differs.
     */
    public void perfFastLaunchBoost(String pkgName, int activityId, int duration) {
        Log.d(TAG, "perfFastLaunchBoost: " + pkgName + ", " + activityId + ", " + duration);
        mBoost.perfHintAsync(4225, pkgName, activityId, duration);
    }

    /**
     * The middle int here is a flag rather than an activity id, but it travels in the same
     * perfHint slot that the other boosts use for their int argument.
     */
    public int perfPackageInstallBoost(String pkgName, int skipLatencyFlag, int boostDuration) {
        Log.d(TAG, "perfPackageInstallBoost: " + pkgName + ", " + skipLatencyFlag + ", " + boostDuration);
        return mBoost.perfHint(4232, pkgName, skipLatencyFlag, boostDuration);
    }

    public int perfAppUpdateBoost(String pkgName, int reqLockFreq, int duration) {
        Log.d(TAG, "perfAppUpdateBoost: " + pkgName + ", " + reqLockFreq + ", " + duration);
        return mBoost.perfHint(4242, pkgName, reqLockFreq, duration);
    }

    public int perfProcessKillBoost(String pkgName, int isKillingAppFound, int boostDuration) {
        Log.d(TAG, "perfProcessKillBoost: " + pkgName + ", " + isKillingAppFound + ", " + boostDuration);
        return mBoost.perfHint(4243, pkgName, isKillingAppFound, boostDuration);
    }

    public int perfRenderThreadBoost(String pkgName, int currPid, int boostDuration) {
        Log.d(TAG, "perfRenderThreadBoost: " + pkgName + ", " + currPid + ", " + boostDuration);
        return mBoost.perfHint(4246, pkgName, currPid, boostDuration);
    }

    public int perfFirstDrawBoost(String pkgName, int activityId, int boostDuration) {
        Log.d(TAG, "perfFirstDrawBoost: " + pkgName + ", " + activityId + ", " + boostDuration);
        return mBoost.perfHint(4162, pkgName, activityId, boostDuration);
    }

    /**
     * Returns 0 without logging or calling the framework; perfActivityLaunchBoost and
     * perfTouchBoost do the same.
     */
    public int perfTapBoost() {
        return 0;
    }

    /**
     * Uses the two-argument perfHint form, with no int argument and no duration.
     */
    public int perfAnimBoost(String pkgName) {
        Log.d(TAG, "perfAnimBoost: " + pkgName);
        return mBoost.perfHint(4227, pkgName);
    }

    public int perfActivityLaunchBoost(String pkgName, int activityId, int boostDuration) {
        return 0;
    }

    public int perfTouchBoost() {
        return 0;
    }

    public int perfMTPBoost(String pkgName, int activityId, int duration) {
        Log.d(TAG, "perfMTPBoost: " + pkgName + ", " + activityId + ", " + duration);
        return mBoost.perfHint(4230, pkgName, activityId, duration);
    }

    public int perfDragBoost(String pkgName, int activityId, int duration) {
        Log.d(TAG, "perfDragBoost: " + pkgName + ", " + activityId + ", " + duration);
        return mBoost.perfHint(4231, pkgName, activityId, duration);
    }

    public int perfDisplayRotationLatencyBoost(String pkgName) {
        Log.d(TAG, "perfDisplayRotationLatencyBoost: " + pkgName);
        return mBoost.perfHint(4233, pkgName);
    }

    public int perfDisplayRotationAnimBoost(String pkgName) {
        Log.d(TAG, "perfDisplayRotationAnimBoost: " + pkgName);
        return mBoost.perfHint(4240, pkgName);
    }

    public int perfPerformanceModeBoost(String pkgName, int profile, int duration) {
        Log.d(TAG, "perfPerformanceModeBoost: " + pkgName + ", " + profile + ", " + duration);
        return mBoost.perfHint(4241, pkgName, profile, duration);
    }

    public int perfLockAcquire(int duration, int...list) {
        Log.d(TAG, "perfLockAcquire");
        return mBoost.perfLockAcquire(duration, list);
    }

    public int perfLockRelease() {
        Log.d(TAG, "perfLockRelease");
        return mBoost.perfLockRelease();
    }

    /**
     * Handles of zero or below yield -1 and never reach the framework; only positive handles are
     * released.
     */
    public int perfLockReleaseHandler(int handle) {
        Log.d(TAG, "perfLockReleaseHandler: " + handle);
        if (handle > 0)
            return mBoost.perfLockReleaseHandler(handle);
        else
            return -1;
    }

    public String perfGetProp(String opt, String res) {
        Log.d(TAG, "perfGetProp");
        return mBoost.perfGetProp(opt, res);
    }

    /**
     * Not a hint: queries perfGetFeedback with the fixed request code 5633 and returns its int
     * result.
     */
    public int perfGetWorkLoadType(String pkgName) {
        Log.d(TAG, "perfGetWorkLoadType");
        return mBoost.perfGetFeedback(5633, pkgName);
    }

    /**
     * All arguments, including both counts, are passed through unchanged; this class does not
     * compare num_args with list.length.
     */
    public int perfLockAcqAndRelease(int handle, int duration, int num_args, int reserveNumArgs, int...list) {
        Log.d(TAG, "perfLockAcqAndRelease");
        return mBoost.perfLockAcqAndRelease(handle, duration, num_args, reserveNumArgs, list);
    }

    /**
     * Generic form of the named boosts: the caller chooses the hint code, and profileId goes in
     * the slot where the named boosts pass a duration.
     */
    public int perfHint(int hint, String userDataStr, int userData, int profileId) {
        Log.d(TAG, "perfHint");
        return mBoost.perfHint(hint, userDataStr, userData, profileId);
    }

    public int perfGetFeedback(int req, String userDataStr) {
        Log.d(TAG, "perfGetFeedback");
        return mBoost.perfGetFeedback(req, userDataStr);
    }

    public int perfIOPrefetchStart(int pid, String pkgName, String codePath) {
        Log.d(TAG, "perfIOPrefetchStart");
        return mBoost.perfIOPrefetchStart(pid, pkgName, codePath);
    }

    /**
     * The two overloads differ only by codePath, and their log messages end in 1 and 2 so the log
     * shows which overload ran.
     */
    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat) {
        Log.d(TAG, "perfUXEngine_events1");
        return mBoost.perfUXEngine_events(opcode, pid, pkgName, lat);
    }

    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat, String codePath) {
        Log.d(TAG, "perfUXEngine_events2");
        return mBoost.perfUXEngine_events(opcode, pid, pkgName, lat, codePath);
    }

    /**
     * Void, so the caller gets no status back for the event.
     */
    public void perfEvent(int eventId, String pkg_name) {
        Log.d(TAG, "perfEvent");
        mBoost.perfEvent(eventId, pkg_name);
    }
}
