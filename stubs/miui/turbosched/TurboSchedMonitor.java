/*
 * Declares hooks of the host's scheduling monitor as overridable methods whose bodies do nothing
 * or return null or false. getInstance passes on whatever MiuiStubRegistry holds for this class
 * and has no fallback instance of its own. A registered subclass supplies the behaviour by
 * overriding these methods.
 */
package miui.turbosched;

import android.content.Context;
import android.view.InputEvent;
import java.util.List;

/**
 * Stand-in for the host framework's stub TurboSchedMonitor (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class TurboSchedMonitor {
    public static TurboSchedMonitor getInstance() { return com.miui.base.MiuiStubRegistry.get(TurboSchedMonitor.class); }
    public void addStartingWindowHook() {}
    public void appActivityColdStart(String pkgName, int pid) {}
    public void appActivitySwitch(String pkgName, int pid) {}
    public void appActivityWakeupOptEnd(String pkgName) {}
    public void appActivityWarmStart(String pkgName, int pid, int renderThread) {}
    public void boostHomeAnimation(int pid, int rTid, int time) {}
    public void breakThermlimit(int boost, long time) {}
    public String dumpAppStatus() { return null; }
    public void enableCoreAppOptimizer(int enable) {}
    public void getAppToken() {}
    public List<Long> getBoostDuration() { return null; }
    public List<String> getCoreAppList() { return null; }
    public void initialize(Context context) {}
    public boolean isCoreApp(String processName) { return false; }
    public boolean isCoreAppOptimizerEnabled() { return false; }
    public boolean isDebugMode() { return false; }
    public boolean isSocPreferCloud() { return false; }
    public void monitorAnimationCallback(String className) {}
    public void monitorFrameDelay(long frameIntervalNanos) {}
    public void monitorInputEvent(InputEvent event) {}
    public void noticeMiFrameFpsChange(int tid, int fps) {}
    public void noticeMiFrameVsyncTouch() {}
    public void noticeMiGroupFgAppChange(int uid, int pid, int status, boolean foregroundActivities) {}
    public void noticeMiGroupFgAppFpsChange(int uid, int fps) {}
    public void noticeMiGroupTaskFpsChange(int pid, int fps) {}
    public void notifyOnScroll(boolean start) {}
    public void onCoreAppActivityStart(String pkgName) {}
    public void onCoreAppActivityStop(String pkgName) {}
    public void onFocusedWindowChangeLocked(String windowName, int windowMode) {}
    public void onFocusedWindowChangeQos(String preFocusWindowName, String currentFocusWindowName) {}
    public void onInflateBegin() {}
    public void onInflateEnd() {}
    public void recordFrameStart(int frame, long elapsedRealtimeNanos, long vsyncId) {}
    public void releaseAppToken() {}
    public void releaseAsyncBinderLinkSchedIfNeeded() {}
    public void releaseDynamicVIPTaskForSP() {}
    public void releaseDynamicVIPTaskWithTid(int tid) {}
    public void releaseDynamicVipTaskIfNeeded() {}
    public void requestAsyncBinderLinkSched(int time) {}
    public void requestAsyncBinderLinkSchedIfNeeded() {}
    public void setBoostDuration(int boostType, long time) {}
    public void setCoreAppFrameDealyThreshold(float frameDelayTH) {}
    public void setCoreAppList(Context context, List<String> applications) {}
    public void setDebugMode(int debugMode) {}
    public void setDrawFrameFinished() {}
    public void setDynamicVIPContextForGC(boolean isBoostContext) {}
    public void setDynamicVIPTask(int time) {}
    public void setDynamicVIPTask(int tid, String name, int time) {}
    public void setDynamicVIPTaskForSP() {}
    public void setDynamicVIPTaskIfNeeded() {}
    public void setForegroundActivity(Context activity) {}
    public void setSceneAction(String scene, String action, int timeout) {}
    public void setSharedPreferencesTid(int tid) {}
    public void setTurboSchedActionWithPriority(int[] tids, long time) {}
    public void triggerBoostAction() {}
    public void tryStartHandlerThread() {}
    public void turboSchedSetQos(int tid, int threadNameFlag) {}
    public void turboSchedSetQos(int tid, int threadNameFlag, String pkgName) {}
}
