/*
 * Declares ActivityThread hook methods. The static get returns whatever implementation the stub
 * registry holds for this interface. Each default method does nothing or returns false, zero or
 * null.
 */
package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Debug;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.ArrayMap;
import android.view.DisplayInfo;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host framework's stub ActivityThreadStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ActivityThreadStub {
    static ActivityThreadStub get() { return com.miui.base.MiuiStubRegistry.get(ActivityThreadStub.class); }
    default void applyBoundsCompatIfNeeded(DisplayInfo info, ActivityThread thread) {}
    default void beginGLThreadBoost() {}
    default void checkActivityLeak(ArrayMap<IBinder, ActivityThread.ActivityClientRecord> mActivities) {}
    default void checkAppHeapSize() {}
    default boolean checkScoutPersistentPackage(String packageName) { return false; }
    default void checkScoutStateOnInputEvent(int InputLatency) {}
    default boolean checkShouldReportChange(Activity activity, boolean shouldReportChange, Configuration currentResConfig, Configuration newConfig) { return false; }
    default boolean deliverResultsIfNeededForFreeform(ActivityThread.ActivityClientRecord r, List<ResultInfo> results, boolean resumed) { return false; }
    default void dumpLogText(ParcelFileDescriptor fd) {}
    default void dumpMeminfoUnknownDetails(PrintWriter pw, Debug.MemoryInfo memInfo, boolean dumpFullInfo, boolean dumpUnknown) {}
    default void dumpPeriodHistoryMessage(long anrTime, int duration) {}
    default void enableDebugConfig(String config, boolean enable) {}
    default boolean forcePreloadHardwareRender(String packageName) { return false; }
    default Rect getBoundsCompatBounds(ActivityThread thread) { return null; }
    default float getFixedOrizationScale(Configuration configuration, float defScale) { return 0; }
    default float getMiuiSizeCompatScale(ActivityThread thread, float defScale) { return 0; }
    default boolean getRegisterMqsResult() { return false; }
    default void handleBoundsCompatInfoChanged(int state, Rect bounds, float scale, ActivityThread thread) {}
    default void handleDumpActivity(ActivityThread.DumpComponentInfo info, ActivityThread thread) {}
    default void hintBoostFWKActivityResumed(Activity activity) {}
    default int ignoreChangeForMiuiCompat(ActivityThread.ActivityClientRecord r) { return 0; }
    default boolean inMiuiSizeCompatMode(ActivityThread thread) { return false; }
    default boolean inMiuiSizeCompatScaleMode(ActivityThread thread) { return false; }
    default void initDexPreloadHandlerThread() {}
    default void initHelperThread() {}
    default void initThirdAppAdaptation(Context context) {}
    default void initThirdAppConfig(ActivityThread.ActivityClientRecord r, ComponentName component) {}
    default void invokeSetPackageLastUsageTime(long time) {}
    default void invokeSkipVerifyClass() {}
    default void isChangeMaxFreeApp(Context context, String packageName, boolean isIsolatedProcess) {}
    default boolean isDexPreloadDebuggable() { return false; }
    default boolean isDexPreloadEnabled() { return false; }
    default boolean isNameMirror(Activity activity) { return false; }
    default boolean isParallelSweepEnabled() { return false; }
    default boolean isParallelSweepRootTablesPackages() { return false; }
    default boolean isProjectionDisplay(int displayId) { return false; }
    default boolean isSkipVerifyClassEnabled() { return false; }
    default boolean isSkipVerifyClassPackages(Context context, String packageName) { return false; }
    default void judgeSystemApp(Context context, ApplicationInfo info) {}
    default void notifyAppProfileInfoSaved(String pssName, boolean profileFit) {}
    default void notifyConfigurationChanged(Configuration finalOverrideConfig, Activity activity) {}
    default int[] notifyDexPreload(String processName, List<SharedLibraryInfo> sharedLibraryInfos, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) { return null; }
    default void notifyHeapException(int pid) {}
    default void notifyStartupClassPreload(Context context, ClassLoader cl) {}
    default ArrayMap<String, String> obtainVisibleActivities(Collection<ActivityThread.ActivityClientRecord> activities) { return null; }
    default void performDestroyCompatActivity(ActivityThread.ActivityClientRecord r) {}
    default void postToHelperThread(Runnable r) {}
    default void recordAppOnPauseTime() {}
    default void recordOnConfigurationChangedTime(long startTime, Activity activity, Configuration configToReport) {}
    default void registerApplicationScoutThread(int pid) {}
    default void releaseGLThreadBoost() {}
    default void reportAppColdLaunchInfo(String processName, ApplicationInfo appInfo) {}
    default void reportAppLaunchInfo(String processName, ApplicationInfo appInfo) {}
    default boolean saveProfilingInfo() { return false; }
    default void setExpendCapacityFlag(boolean expendCapacityFlag) {}
    default void setGCFullVIP() {}
    default void setParallelSweepRootTables() {}
    default void setRegisterMqsResult(boolean result) {}
    default void setSkipVerifyClass(Context context, String processName, String packageName) {}
    default void setTopActivityClient(ActivityThread.ActivityClientRecord topActivityClient) {}
    default void setmNeedAttention(String packagename) {}
    default boolean shouldUpdateVmProcessState(int lastProcessState, int newProcessState) { return false; }
    default boolean skipReceiverException(Intent intent, Exception exception) { return false; }
    default void syncHandlerThread() {}
    default void updateAppScoutStateMachineState(int processState) {}
    default void updateBoundsCompatBounds(Rect bounds, ActivityThread thread) {}
    default boolean useGrowthLimitOutExpendMethod(Context context) { return false; }
    default void viewValueChanged(ActivityThread.ActivityClientRecord r) {}
    default void waitHandlerThread() {}
}
