/*
 * Implements the ActivityThreadStub hooks that an app process's ActivityThread calls for extra
 * features: hang and ANR diagnostics, per-app bounds-compat sizing, launch reporting, and runtime
 * tuning of class loading, GC and thread scheduling. Bounds-compat state lives in
 * mBoundsCompatInfoMap, which handleBoundsCompatInfoChanged fills and performDestroyCompatActivity
 * trims. The bounds, scale and display-info readers all try the entry for mTopActivityClient
 * before the application-wide entry. Most runtime switches reach VMRuntime methods by reflection
 * and are gated by system properties, settings or resource package lists. Longer work such as dex
 * preload, class preload and verify skipping runs on separate threads, while launch and heap
 * reports are posted to the MiuiMonitorThread handler.
 */
package android.app;

import android.app.servertransaction.BoundsCompatStub;
import android.appcompat.ApplicationCompatUtilsStub;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.HyperPackageManager;
import android.content.pm.SharedLibraryInfo;
import android.content.res.Configuration;
import android.content.res.IMiuiConfiguration;
import android.content.res.ThemeManagerStub;
import android.graphics.ImageDecoderStub;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.miui.R;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.MiuiMonitorThread;
import android.os.NativeTurboSchedManager;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Trace;
import android.os.UserHandle;
import android.os.perfdebug.MessageMonitor;
import android.provider.Settings;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.EventLog;
import android.util.Log;
import android.util.Pair;
import android.util.Slog;
import android.util.TimeUtils;
import android.view.AttentionViewValueChangedStub;
import android.view.Display;
import android.view.DisplayCutoutStub;
import android.view.DisplayInfo;
import android.view.FlingPromotionStub;
import android.view.ForceDarkHelperStub;
import android.window.ActivityWindowInfo;

import com.android.internal.util.FastPrintWriter;
import com.mediatek.app.ActivityThreadExt;
import com.xiaomi.vkmode.MiuiForceVkHelperStub;

import dalvik.system.PathClassLoader;
import dalvik.system.VMRuntime;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import libcore.io.IoUtils;

import miui.freedrag.MiuiDragDropStub;
import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.AppLaunchEvent;
import miui.process.ProcessManager;
import miui.scenariorecognition.AppScenarioStub;
import miui.smartcache.UxPerformance;
import miui.thirdappadaptation.MiuiAppAdaptationStubsControl;
import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;
import miui.thirdappadaptation.thirdappopt.ThirdAppOptManagerExtension;
import miui.turbosched.TurboSchedMonitor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-process state for the hooks; the scout machine, the package-disable flag, the GC latch
 * and the helper-thread switch are static, so every instance shares them, while the bounds-compat,
 * launch-report and preload state are per instance.
 */
public class ActivityThreadImpl implements ActivityThreadStub {
    private static final String TAG = "ActivityThread";
    /**
     * Extra key read from each result Intent in deliverResultsIfNeededForFreeform; its value is
     * compared with EXIT_FREEFORM to decide whether delivery stops there.
     */
    private static final String DELIVER_RESULT_REASON = "deliverResultsReason";
    private static final String EXIT_FREEFORM = "ExitFreeform";
    /**
     * printf-style row layouts: the first has nine right-aligned columns, a 13-wide label and
     * eight 8-wide values, and the full form has twelve.
     */
    private static final String HEAP_COLUMN = "%13s %8s %8s %8s %8s %8s %8s %8s %8s";
    private static final String HEAP_FULL_COLUMN = "%13s %8s %8s %8s %8s %8s %8s %8s %8s %8s %8s %8s";
    private static final String SYSTEMUI_PACKAGE = "com.android.systemui";
    private static final String HOME_PACKAGE = "com.miui.home";
    /**
     * Event tag number written by recordOnConfigurationChangedTime through EventLog.writeEvent.
     */
    private static final int LOG_AM_ON_CONFIGURATION_CHANGED_CALLED = 30199;
    /**
     * Character device opened by setDynamicVIPTaskWithTid; the ioctl code below is sent to it
     * together with the thread id and duration.
     */
    private static final String METIS_DEV_PATH = "/dev/metis";
    private static final int METIS_IOCTL_SET_DYNAMIC_VIP = 0x8;
    /**
     * Names of VMRuntime methods looked up by reflection in invokeSaveProfilingInfo and
     * invokeSetPackageLastUsageTime.
     */
    private static final String METHOD_SAVEPROFILINGINFO = "saveProfilingInfo";
    private static final String METHOD_SETPACKAGELASTUSAGETIME = "setPackageLastUsageTime";
    private static final String SYSPROP_ACTIVITY_LEAK_THRESHOLD = "persist.sys.debug.scout_activity_leak_threshold";
    /**
     * Gap in milliseconds after the last recorded pause beyond which reportAppLaunchInfo treats a
     * resume as a return to the foreground.
     */
    private static final long THIRTY_SECONDS = 30000L;
    /**
     * Duration handed to setDynamicVIPTaskWithTid for both the process and the calling thread in
     * notifyDexPreload.
     */
    private static final int DYNAMIC_VIP_DURATION_DEFAULT = 200;
    /**
     * Read once at class load; when false, reportAnrIssue sends nothing, though
     * dumpPeriodHistoryMessage still logs history.
     */
    private static final boolean ENABLE_ANR_CLUE = SystemProperties.getBoolean("persist.sys.stability.anrclue.enable", true);
    // Max number of live activities before a leak is reported
    private static int ACTIVITY_LEAK_THRESHOLD = SystemProperties.getInt("persist.sys.debug.scout_activity_leak_threshold", 200);
    /**
     * Leak checks run only on test or unreleased builds as ScoutUtils reports them; evaluated once
     * at class load, so later changes have no effect.
     */
    private static boolean ENABLE_ACTIVITY_LEAK_MONITOR = ScoutUtils.isAppLibraryTest() || ScoutUtils.isUnReleased();

    /**
     * Written by judgeSystemApp and read through isDisablePackage; static, so the last judgement
     * holds for the whole process.
     */
    private static boolean sDisablePackage = false;

    /**
     * Record last passed to setTopActivityClient; the bounds, scale, display-info and dump methods
     * look up its token first, and performDestroyCompatActivity clears it when that activity is
     * destroyed.
     */
    private ActivityThread.ActivityClientRecord mTopActivityClient = null;
    /**
     * Created lazily by handleBoundsCompatInfoChanged, so every reader checks for null; keys are
     * binder tokens, either an activity token or the ActivityThread's mAppThread, and being a
     * ConcurrentHashMap it needs no extra lock for lookups and updates.
     */
    private ConcurrentHashMap<IBinder, BoundsCompatInfo> mBoundsCompatInfoMap = null;

    /**
     * Exists only while scout tracking is active for this process; created and quit by
     * updateAppScoutStateMachineState and read by checkScoutStateOnInputEvent.
     */
    public static AppScoutStateMachine mAppScoutStateMachine = null;
    /**
     * Binder object handed to MQSEventManagerDelegate in registerApplicationScoutThread.
     */
    public static AppScoutThread mAppScoutThread = new AppScoutThread();

    /**
     * Latches true once checkScoutPersistentPackage sees a listed package; no code in this class
     * sets it back to false.
     */
    private static boolean isScoutPersistentPackage = false;
    /**
     * Packages whose scout state machine is kept alive whatever their process state.
     */
    private static final List<String> ScoutPersistentPackageList = Arrays.asList(
            SYSTEMUI_PACKAGE,
            HOME_PACKAGE
    );

    /**
     * Values passed to VMRuntime.updateProcessState by shouldUpdateVmProcessState: the first for
     * non-cached process states, the second for cached ones.
     */
    private static final int VM_PROCESS_STATE_JANK_PERCEPTIBLE = 0;
    private static final int VM_PROCESS_STATE_JANK_IMPERCEPTIBLE = 1;

    /**
     * Outcome of the last registerApplicationScoutThread call; setRegisterMqsResult can overwrite
     * it.
     */
    private boolean registerMqsResult = false;

    public boolean mEnableDexpreload = false;
    /**
     * Worker thread started by initDexPreloadHandlerThread; notifyDexPreload builds the handler on
     * its looper and posts the preload there, and its tid becomes the first boost thread.
     */
    private Handler sDexpreloadHandler;
    private HandlerThread sDexpreloadThread;


    /**
     * Build.DEVICE values on which setDynamicVIPTaskWithTid does nothing.
     */
    List<String> xringDevices = new ArrayList<>(Arrays.asList("dijun", "jinghu"));
    /**
     * Cache for isXringDevices: the list is checked against Build.DEVICE on the first call, and
     * later calls return the stored answer.
     */
    private boolean mIsXringDevices = false;
    private boolean mIsDeviceChecked = false;

    public static class AppScoutThread extends IAppScoutThread.Stub {
        @Override
        public void dumpPeriodHistoryMessage(long anrTime, int duration) {
            Slog.d(TAG,"dumpPeriodHistoryMessage is not implemented in IAppScoutThread");
        }
    }

    @Override
    public void setRegisterMqsResult(boolean result) {
        registerMqsResult = result;
    }

    @Override
    public boolean getRegisterMqsResult() {
        return registerMqsResult;
    }

    /**
     * Single binder stub for the extension interface; its calls go back through
     * ActivityThreadStub.get() rather than to this object directly.
     */
    final ApplicationThreadExt mAppThreadExt = new ApplicationThreadExt();
    public IApplicationThreadExt getApplicationThreadExt() {
        return mAppThreadExt;
    }

    /**
     * Moves a hung scout state machine to the hang-input state, with the latency boxed as the
     * message object; nothing happens when scout is off, no machine exists, or the machine is in
     * any other state.
     */
    @Override
    public void checkScoutStateOnInputEvent(int InputLatency) {
        if (!ScoutUtils.ENABLED_SCOUT) {
            return;
        }
        if (mAppScoutStateMachine != null && mAppScoutStateMachine.mScoutState == AppScoutStateMachine.AppScoutState.APP_SCOUT_HANG) {
            Slog.w("MIUIScout App", "AnrScout transistion to HANG_INPUT");
            mAppScoutStateMachine.sendMessage(mAppScoutStateMachine.
                                              obtainMessage(AppScoutStateMachine.MSG_TRANSACT_TO_HANG_INPUT, InputLatency));
        }
        return;
    }

    /**
     * Returns the latched flag, so after one listed name every later call returns true, even for
     * an unlisted name. Synchronized, like updateAppScoutStateMachineState, because both touch the
     * shared static scout state.
     */
    public synchronized boolean checkScoutPersistentPackage(String packageName) {
        if (!ScoutUtils.ENABLED_SCOUT) {
            return false;
        }
        try {
            if (ScoutPersistentPackageList.contains(packageName)) {
                isScoutPersistentPackage = true;
            }
        } catch (Exception e) {
            Slog.w(TAG, "checkScoutPersistentPackage exception", e);
        }
        return isScoutPersistentPackage;
    }

    /**
     * Persistent packages create the machine if it is missing and never quit it here. Other
     * packages create one when entering PROCESS_STATE_TOP and quit and drop it on moving to any
     * other state, so the machine exists only while such a process is top; repeated TOP calls do
     * not create a second one.
     */
    public synchronized void updateAppScoutStateMachineState(int processState) {
        if (!ScoutUtils.ENABLED_SCOUT) {
            return;
        }
        if (isScoutPersistentPackage) {
            if (mAppScoutStateMachine == null) {
                mAppScoutStateMachine = AppScoutStateMachine.CreateAppScoutStateMachine();
            }
        } else if (processState == ActivityManager.PROCESS_STATE_TOP && mAppScoutStateMachine == null) {
            mAppScoutStateMachine = AppScoutStateMachine.CreateAppScoutStateMachine();
        } else if (processState != ActivityManager.PROCESS_STATE_TOP && mAppScoutStateMachine != null) {
            mAppScoutStateMachine.quit();
            mAppScoutStateMachine = null;
        }
    }

    /**
     * Registers mAppScoutThread for pid and keeps the outcome in registerMqsResult; only a failed
     * registration is logged.
     */
    @Override
    public void registerApplicationScoutThread(int pid) {
        if (!ScoutUtils.ENABLED_SCOUT) {
            return;
        }
        registerMqsResult = MQSEventManagerDelegate.getInstance().
                            registerApplicationScoutThread(mAppScoutThread, pid);
        if (!registerMqsResult) {
            Slog.w(TAG,"registerApplicationScoutThread result:" + registerMqsResult);
        }
        return;
    }

    /**
     * Dumps the history message in the specified time range when the app has encountered an ANR.
     */
    public void dumpPeriodHistoryMessage(long anrTime, int duration) {
        // Skipped when scout is off or the LT variant is on. Messages from the main looper monitor
        // within the window set by anrTime and duration are logged one per line, and
        // reportAnrIssue is tried afterwards even when the monitor is null; exceptions from either
        // step are logged and swallowed.
        if (!ScoutUtils.ENABLED_SCOUT || ScoutUtils.ENABLED_LT_SCOUT) {
            return;
        }
        try {
            MessageMonitor monitor = Looper.getMainLooper().getMessageMonitor();
            if (monitor != null) {
                List<String> historymsg = monitor.getHistoryMsgInfoStringInPeriod(anrTime, duration);
                if (historymsg == null || historymsg.isEmpty()) {
                    Slog.w("MIUIScout ANR",  "No history messages found for the given period");
                } else {
                    for(int i = 0; i < historymsg.size();i++) {
                        Slog.d("MIUIScout ANR", "get period history msg:" + historymsg.get(i));
                    }
                }
            } else {
                Slog.w("MIUIScout ANR", "Can't dumpPeriodHistoryMessage because of null MessageMonitor");
            }
            reportAnrIssue(anrTime, duration);
        } catch (Exception e) {
            Slog.w("MIUIScout ANR", "AnrScout failed to get period history msg", e);
        }
    }

    /**
     * Collects a snapshot of the main looper into a Bundle: package and pid, the longest message,
     * up to five long and five same-target history messages, the running message and at most one
     * pending message due before anrTime. Nothing is sent when ENABLE_ANR_CLUE is off or the
     * monitor is missing.
     */
    private void reportAnrIssue(long anrTime, int duration) {
        if (!ENABLE_ANR_CLUE) {
            return;
        }
        MessageMonitor monitor = Looper.getMainLooper().getMessageMonitor();
        if (monitor != null) {
            Bundle bundle = new Bundle();
            bundle.putString("packageName", ActivityThread.currentPackageName());
            bundle.putInt("pid", Process.myPid());
            bundle.putString("longestMessage", monitor.getLongestMessageInPeriod(anrTime, duration));
            List<String> longMessages = monitor.getHistoryLongMessagesInfoInPeriod(anrTime, duration);
            bundle.putString("historyMessages", formatHistoryLongMessages(longMessages, 5));
            bundle.putString("runningMessage", monitor.getRunningMessageInfo());
            // maxCount 1 keeps only the queue head, and only when it is due before anrTime.
            List<Message> delayedMessages = getDelayedMessages(anrTime, 1);
            bundle.putString("pendingMessages", formatDelayedMessages(delayedMessages));
            List<String> longSameTargetMessages = monitor.getHistorySameTargetMsgInfoInPeriod(anrTime, duration);
            bundle.putString("longSameTargetMessages", formatHistoryLongMessages(longSameTargetMessages, 5));
            MQSEventManagerDelegate.getInstance().reportAnrIssue(bundle);
        }
    }

    // format historyLongMessage/longSameTargetMessage as a string
    private String formatHistoryLongMessages(List<String> messages, int maxCount) {
        // Null or empty input gives the empty string, so the bundle key is still set.
        if (messages == null || messages.size() == 0) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        // With 8 messages and maxCount 5, only the first five are written, each as "{ text }" on
        // its own line.
        int count = Math.min(messages.size(), maxCount);
        for (int i = 0; i < count; i++) {
            b.append("{ ").append(messages.get(i)).append(" }\n");
        }
        return b.toString();
    }

    // format delayedMessages as a string
    private String formatDelayedMessages(List<Message> messages) {
        // Null or empty input gives the empty string, so the bundle key is still set.
        if (messages == null || messages.size() == 0) {
            return "";
        }
        final StringBuilder b = new StringBuilder();
        // The header carries the full count, e.g. "Delayed messages: 1 " before the entries.
        b.append("Delayed messages: ").append(messages.size()).append(" ");
        final long now = SystemClock.uptimeMillis();
        for (int i = 0; i < messages.size(); i++) {
            final Message message = messages.get(i);
            b.append("{ when=");
            // when is printed relative to now, so a message that fell due 150 ms ago shows a
            // negative duration.
            TimeUtils.formatDuration(message.getWhen() - now, b);
            // A message with no target is a sync barrier in MessageQueue, and its arg1 holds the
            // barrier token, so that is printed instead of what.
            if (message.getTarget() != null) {
                b.append(" target=").append(message.getTarget().getClass().getName());
                if (message.getCallback() != null) {
                    b.append(" callback=").append(message.getCallback().getClass().getName());
                } else {
                    b.append(" what=").append(message.what);
                }

            } else {
                b.append(" barrier=").append(message.arg1);
            }
            b.append(" }\n");
        }
        return b.toString();
    }

    // get main queue messages scheduled before the given time
    private List<Message> getDelayedMessages(long when, int maxCount) {
        // Reads the main queue's private list by reflection on the mMessages head and each
        // Message.next field, stopping at the first message whose when is not before the cutoff or
        // once maxCount entries are held. Any reflection failure returns whatever was gathered so
        // far, possibly an empty list.
        List<Message> result = new ArrayList<>();
        try {
            MessageQueue mainQueue = Looper.getMainLooper().getQueue();
            Field mMessages = mainQueue.getClass().getDeclaredField("mMessages");
            mMessages.setAccessible(true);
            Message message = (Message) mMessages.get(mainQueue);
            if (message != null) {
                Field next = message.getClass().getDeclaredField("next");
                next.setAccessible(true);
                while (message != null && message.getWhen() < when && result.size() < maxCount) {
                    result.add(message);
                    message = (Message) next.get(message);
                }
            }
        } catch (Exception e){}

        return result;
    }

    /**
     * Drops compat state for an activity being destroyed: clears the top record if it is this one
     * and removes the entry keyed by its token; the application entry is left alone.
     */
    public void performDestroyCompatActivity(ActivityThread.ActivityClientRecord r) {
        if (mTopActivityClient == r) {
            mTopActivityClient = null;
        }
        if (mBoundsCompatInfoMap != null) {
            mBoundsCompatInfoMap.remove(r.token);
        }
    }
    /**
     * Rewrites info in place. Stored bounds come from the top activity's entry when its lifecycle
     * state is below the threshold (6 on flip devices, 4 elsewhere) and the entry's state enables
     * fixed aspect ratio. Otherwise the application entry decides, and then info is adapted from
     * the thread configuration instead of stored bounds. Returns early with no thread, no
     * configuration or no compat state.
     */
    public void applyBoundsCompatIfNeeded(DisplayInfo info, ActivityThread thread) {
        if (thread == null || mBoundsCompatInfoMap == null || mBoundsCompatInfoMap.isEmpty()
            || (thread.mConfiguration == null)) {
            return;
        }
        Rect bounds = null;
        String packageName = "";
        // Apply bounds of TopActivity
        if (mTopActivityClient != null) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(mTopActivityClient.token);
            if (boundsCompatInfo != null) {
                final int state = boundsCompatInfo.state;
                final boolean activityState = DisplayCutoutStub.get().isFlip() ?
                    (mTopActivityClient.getLifecycleState() < 6)  :
                    (mTopActivityClient.getLifecycleState() < 4);
                if (activityState &&
                    BoundsCompatStub.get().isFixedAspectRatioModeEnabled(state)){
                    bounds = boundsCompatInfo.bounds;
                }
            }
        }

        if (thread.getApplication() != null) {
            packageName = thread.getApplication().getPackageName();
        }

        // An empty stored rectangle counts as no bounds, so the application entry is consulted in
        // that case as well.
        if (bounds == null || bounds.isEmpty()) {
            // Apply bounds of Application
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(thread.mAppThread);
            if (boundsCompatInfo != null) {
                if (BoundsCompatStub.get().needsCompatBounds(boundsCompatInfo.state)) {
                    BoundsCompatStub.get().adaptDisplayInfo(info, thread.mConfiguration, packageName);
                }
            }
        } else {
            BoundsCompatStub.get().adaptDisplayInfo(info, bounds, packageName);
        }
    }
    /**
     * Copies the compat bounds into the caller's rect only when they are non-empty, leaving it
     * untouched otherwise; unfolded flip devices return before any lookup.
     */
    public void updateBoundsCompatBounds(Rect bounds, ActivityThread thread) {
        if (DisplayCutoutStub.get().isFlip() && !DisplayCutoutStub.get().isFlipFolded()) {
            return;
            }
        Rect tmpBounds = getBoundsCompatBounds(thread);
        if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch() && thread != null && thread.getApplication() != null) {
            Slog.d(TAG, "updateBoundsCompatBounds: name=" + thread.getApplication().getPackageName()+" ,tmpBounds="+tmpBounds);
        }
        if (tmpBounds != null && !tmpBounds.isEmpty()) {
            bounds.set(tmpBounds);
        }
    }

    /**
     * True exactly when getBoundsCompatBounds yields a non-empty rectangle, whether from the top
     * activity or the application entry.
     */
    public boolean inMiuiSizeCompatMode(ActivityThread thread) {
        Rect tmpBounds = getBoundsCompatBounds(thread);
        if (tmpBounds != null && !tmpBounds.isEmpty()) {
            return true;
        }
        return false;
    }

    // True when in size compat mode and either the scale is not 1 or a flip device is folded
    @Override
    public boolean inMiuiSizeCompatScaleMode(ActivityThread thread) {
        boolean inMiuiSizeCompatMode = inMiuiSizeCompatMode(thread);
        // Passing 1.0 as the default makes a missing entry read as unscaled.
        float scale = getMiuiSizeCompatScale(thread, 1.0f);
        return (inMiuiSizeCompatMode && (scale != 1.0f || DisplayCutoutStub.get().isFlipFolded()));
    }

    /**
     * Same two-level lookup and lifecycle threshold as getBoundsCompatBounds, but returns the
     * stored scale, or defScale when neither entry qualifies or the map is missing or empty.
     */
    @Override
    public float getMiuiSizeCompatScale(ActivityThread thread, float defScale) {
        if (mBoundsCompatInfoMap == null || mBoundsCompatInfoMap.isEmpty()) {
            return defScale;
        }
        float scale = defScale;
        // Apply bounds of TopActivity
        if (mTopActivityClient != null) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(mTopActivityClient.token);
            if (boundsCompatInfo != null) {
                final int state = boundsCompatInfo.state;
                final boolean activityState = DisplayCutoutStub.get().isFlip() ?
                    (mTopActivityClient.getLifecycleState() < 6)  :
                    (mTopActivityClient.getLifecycleState() < 4);
                if (activityState &&
                    BoundsCompatStub.get().isFixedAspectRatioModeEnabled(state)){
                    scale = boundsCompatInfo.scale;
                }
            }
        }

        // A top-activity scale equal to defScale cannot be told apart from no match, so the
        // application entry is tried then too; e.g. with defScale 1.0 and a stored top scale of
        // 1.0, an application scale of 0.8 is returned.
        if (scale == defScale) {
            // Apply bounds of Application
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(thread.mAppThread);
            if (boundsCompatInfo != null) {
                if (BoundsCompatStub.get().needsCompatBounds(boundsCompatInfo.state)) {
                    scale = boundsCompatInfo.scale;
                }
            }
        }
        return scale;
    }

    /**
     * Returns the top activity's stored bounds when its entry qualifies. Otherwise, when the
     * application entry needs compat bounds, returns its stored bounds for the contacts app on
     * flip devices and the current window configuration bounds for everyone else. Returns null
     * when no entry applies or no map exists.
     */
    @Override
    public Rect getBoundsCompatBounds(ActivityThread thread) {
        if (mBoundsCompatInfoMap == null || mBoundsCompatInfoMap.isEmpty()) {
            return null;
        }
        Rect tmpBounds = null;
        // Apply bounds of TopActivity
        if (mTopActivityClient != null) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(mTopActivityClient.token);
            if (boundsCompatInfo != null) {
                final int state = boundsCompatInfo.state;
                final boolean activityState = DisplayCutoutStub.get().isFlip() ?
                    (mTopActivityClient.getLifecycleState() < 6)  :
                    (mTopActivityClient.getLifecycleState() < 4);
                if (activityState &&
                    BoundsCompatStub.get().isFixedAspectRatioModeEnabled(state)){
                    tmpBounds = boundsCompatInfo.bounds;
                }
            }
        }
        if (tmpBounds == null || tmpBounds.isEmpty()) {
            // Apply bounds of Application
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(thread.mAppThread);
            if (boundsCompatInfo != null) {
                if (BoundsCompatStub.get().needsCompatBounds(boundsCompatInfo.state)) {
                    if ((DisplayCutoutStub.get().isFlip() && thread != null && thread.getApplication() != null
                    && "com.android.contacts".equals(thread.getApplication().getPackageName()))) {
                        tmpBounds = boundsCompatInfo.bounds;
                    } else {
                        tmpBounds = thread.mConfiguration.windowConfiguration.getBounds();
                    }
                }
            }
        }
        return tmpBounds;
    }

    /**
     * Records or clears the application-wide compat entry keyed by thread.mAppThread. First
     * refreshes the folded flag from the thread configuration, and creates the map on first use so
     * later readers find a map even after a removal.
     */
    public void handleBoundsCompatInfoChanged(int state, Rect bounds, float scale, ActivityThread thread) {
        if (thread.mConfiguration != null) {
            DisplayCutoutStub.get().setDeviceFolded(IMiuiConfiguration.isSecondaryScreen(thread.mConfiguration));
        }

        if (mBoundsCompatInfoMap == null) {
            mBoundsCompatInfoMap = new ConcurrentHashMap<>();
        }
        // An entry is stored only when fixed aspect ratio is enabled for state and bounds are
        // non-empty; any other call removes it, so e.g. an empty rect with an enabling state turns
        // compat off for the application.
        if (BoundsCompatStub.get().isFixedAspectRatioModeEnabled(state) && !bounds.isEmpty()) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(thread.mAppThread);
            if (boundsCompatInfo == null) {
                boundsCompatInfo = new BoundsCompatInfo();
            }

            // An existing entry is updated in place and put again; the bounds Rect is kept by
            // reference, so later changes to the caller's Rect show up here.
            boundsCompatInfo.state = state;
            boundsCompatInfo.bounds = bounds;
            boundsCompatInfo.scale = scale;
            mBoundsCompatInfoMap.put(thread.mAppThread, boundsCompatInfo);
            if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch() && thread != null && thread.getApplication() != null) {
                Slog.d(TAG, "handleBoundsCompatInfoChanged put: name=" + thread.getApplication().getPackageName()+" ,boundsCompatInfo.state="+boundsCompatInfo.state
                    +" ,boundsCompatInfo.bounds="+boundsCompatInfo.bounds+" ,boundsCompatInfo.scale="+boundsCompatInfo.scale+" ,thread.mAppThread="+thread.mAppThread);
                }
        } else {
            mBoundsCompatInfoMap.remove(thread.mAppThread);
            if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch() && thread != null && thread.getApplication() != null) {
            Slog.d(TAG, "handleBoundsCompatInfoChanged remove: name=" + thread.getApplication().getPackageName()+" thread.mAppThread="+thread.mAppThread);
            }
        }
        Slog.v(TAG, "handleBoundsCompatInfoChanged: state=" + state + ", bounds=" + bounds + ", scale=" + scale);
    }

    /**
     * Writes the process configuration, the application resources configuration and the top
     * activity's record and configurations; the two compat entries are printed only when a top
     * activity record exists.
     */
    private void dumpProcessAdjustmentInfo(PrintWriter pw, ActivityThread thread) {
        // Process Level Configuration
        pw.print("  ProcessConfig(#0)=");
        pw.println(thread.getConfiguration());
        if (thread.mInitialApplication != null) {
            Configuration resConfig = thread.mInitialApplication.getResources().getConfiguration();
            pw.println("  Application ResourcesConfig=" + resConfig);
        }

        if (mTopActivityClient != null) {
            pw.println("  TopActivityClient=" + mTopActivityClient);
            pw.println("  TopActivityClient OverrideConfig: " + mTopActivityClient.overrideConfig);
            Activity topActivity = mTopActivityClient.activity;
            if (topActivity != null) {
                Configuration resConfig = topActivity.getResources().getConfiguration();
                pw.println("  TopActivity=" + topActivity);
                pw.println("  TopActivity ResourcesConfig=" + resConfig);
            }

            if (mBoundsCompatInfoMap != null) {
                BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(mTopActivityClient.token);
                if (boundsCompatInfo != null) {
                    pw.println("  BoundsCompatInfo: state=0x" + boundsCompatInfo.state
                            + ", size=" + boundsCompatInfo.bounds.width() +
                            "x" + boundsCompatInfo.bounds.height() +
                            ", scale=" + boundsCompatInfo.scale);
                }
                BoundsCompatInfo boundsCompatInfoApplication = mBoundsCompatInfoMap.get(thread.mAppThread);
                if (boundsCompatInfoApplication != null) {
                    pw.println("  BoundsCompatInfo Application: state=0x" + boundsCompatInfoApplication.state
                            + ", size=" + boundsCompatInfoApplication.bounds.width() +
                            "x" + boundsCompatInfoApplication.bounds.height() +
                            ", scale=" + boundsCompatInfoApplication.scale);
                }
            }
        }
    }

    /**
     * The bounds, scale and dump methods read this record, so it decides which per-activity entry
     * they look up.
     */
    public void setTopActivityClient(ActivityThread.ActivityClientRecord topActivityClient) {
        mTopActivityClient = topActivityClient;
    }

    /**
     * Writes the compat dump to the descriptor in info; nothing is written when no compat state
     * exists.
     */
    public void handleDumpActivity(ActivityThread.DumpComponentInfo info, ActivityThread thread) {
        if (mBoundsCompatInfoMap == null || mBoundsCompatInfoMap.isEmpty()) {
            return;
        }
        PrintWriter pw = new FastPrintWriter(new FileOutputStream(info.fd.getFileDescriptor()));
        dumpProcessAdjustmentInfo(pw, thread);
        pw.flush();
        pw.close();
    }

    /**
     * Returns 0x100 when the activity token has its own compat entry, and 0 when the map is
     * missing, r is null or there is no entry.
     */
    public int ignoreChangeForMiuiCompat(ActivityThread.ActivityClientRecord r) {
        int result = 0;
        if (mBoundsCompatInfoMap !=null && r != null) {
            if (mBoundsCompatInfoMap.get(r.token) != null) {
                result |= 0x100;
            }
        }
        return result;
    }

    // Ratio of the short side to the long side of the window bounds
    public float getFixedOrizationScale(Configuration configuration, float defScale){
        // E.g. bounds of 1080x2400 give 1080 / 2400 = 0.45; empty bounds return defScale.
        Rect bounds = configuration.windowConfiguration.getBounds();
        float scale = defScale;
        if (!bounds.isEmpty()) {
            int longSide = Math.max(bounds.width(), bounds.height());
            int shortSide = Math.min(bounds.width(), bounds.height());
            scale = (shortSide * 1.0f) / (longSide * 1.0f);
        }
        return scale;
    }

    public void judgeSystemApp(Context context, ApplicationInfo info) {
        // Marks the process disabled when the app is not a system app and the uid is not
        // SYSTEM_UID; a package name containing "cts" clears the mark again.
        sDisablePackage = !info.isSystemApp() && Process.myUid() != Process.SYSTEM_UID ? true : false;
        if (sDisablePackage && info.packageName != null && info.packageName.contains("cts")) {
            sDisablePackage = false;
        }
    }

    public static boolean isDisablePackage() {
        return sDisablePackage;
    }

    /**
     * Counts the thread's activity records; above ACTIVITY_LEAK_THRESHOLD (200 unless the property
     * sets it) every record is logged from last to first and a RuntimeException is thrown, so with
     * 201 records the calling thread fails.
     */
    public void checkActivityLeak(ArrayMap<IBinder, ActivityThread.ActivityClientRecord> mActivities) {
        if (!ENABLE_ACTIVITY_LEAK_MONITOR) {
            return;
        }
        int count = mActivities.size();
        if (count > ACTIVITY_LEAK_THRESHOLD) {
            for (int i = count - 1; i >= 0 ; i--) {
                ActivityThread.ActivityClientRecord clientRecord = mActivities.valueAt(i);
                Slog.w("MIUIScout ActivityLeak",clientRecord.toString());
            }
            throw new RuntimeException("ActivityLeak: Already used " + count + " activity, occur leak");
        }
    }
    /**
     * Writes which ActivityThread debug flags are on and which are off, one space-separated line
     * each, and closes fd in finally even if writing throws.
     */
    public void dumpLogText(ParcelFileDescriptor fd)
    {
        try {
            PrintWriter pw = new FastPrintWriter(new FileOutputStream(fd.getFileDescriptor()));
            // Starts from two empty strings and threads the pair through every flag in a fixed
            // order, so the names appear in that order.
            Pair<String, String> enableGroups = new Pair<>("","");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_MESSAGES, "DEBUG_MESSAGES");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_BROADCAST, "DEBUG_BROADCAST");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_RESULTS, "DEBUG_RESULTS");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_BACKUP, "DEBUG_BACKUP");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_CONFIGURATION, "DEBUG_CONFIGURATION");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_SERVICE, "DEBUG_SERVICE");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_MEMORY_TRIM, "DEBUG_MEMORY_TRIM");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_PROVIDER, "DEBUG_PROVIDER");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.DEBUG_ORDER, "DEBUG_ORDER");
            enableGroups = generateGroups(enableGroups.first, enableGroups.second, ActivityThread.localLOGV, "localLOGV");
            pw.println("Enabled app log groups:");
            pw.println(enableGroups.first);
            pw.println();
            pw.println("Disabled app log groups:");
            pw.println(enableGroups.second);
            pw.flush();
            pw.close();
        } finally {
            IoUtils.closeQuietly(fd);
        }
    }

    /**
     * Appends group to whichever list config selects, adding a space only after the first entry;
     * e.g. from ("", "") with true "A" then true "B" the result is ("A B", "").
     */
    private Pair<String, String> generateGroups(String enableGroups, String disableGroups, boolean config, String group) {
        if (config) {
            enableGroups += TextUtils.isEmpty(enableGroups) ? group : " " + group;
        } else {
            disableGroups += TextUtils.isEmpty(disableGroups) ? group : " " + group;
        }
        return new Pair<>(enableGroups, disableGroups);
    }

    /**
     * Sets the ActivityThread flag whose name matches config exactly, the same names dumpLogText
     * prints; an unknown name only logs an error, and a null config throws NullPointerException
     * from the string switch.
     */
    public void enableDebugConfig(String config, boolean enable) {
        Slog.d(TAG, "enableAppDebugConfig, config=:" + config + ", enable=:" + enable);
        switch (config) {
            case "DEBUG_MESSAGES":
                ActivityThread.DEBUG_MESSAGES = enable;
                break;
            case "DEBUG_BROADCAST":
                ActivityThread.DEBUG_BROADCAST = enable;
                break;
            case "DEBUG_RESULTS":
                ActivityThread.DEBUG_RESULTS = enable;
                break;
            case "DEBUG_BACKUP":
                ActivityThread.DEBUG_BACKUP = enable;
                break;
            case "DEBUG_CONFIGURATION":
                ActivityThread.DEBUG_CONFIGURATION = enable;
                break;
            case "DEBUG_SERVICE":
                ActivityThread.DEBUG_SERVICE = enable;
                break;
            case "DEBUG_MEMORY_TRIM":
                ActivityThread.DEBUG_MEMORY_TRIM = enable;
                break;
            case "DEBUG_PROVIDER":
                ActivityThread.DEBUG_PROVIDER = enable;
                break;
            case "DEBUG_ORDER":
                ActivityThread.DEBUG_ORDER = enable;
                break;
            case "localLOGV":
                ActivityThread.localLOGV = enable;
                break;
            default:
                Slog.e(TAG, "Enable debug config fail, error config.");
        }
    }

    /**
     * Returns false if a result was delivered because the activity exits freeform,
     * resuming the activity first when requested; true otherwise.
     */
    public boolean deliverResultsIfNeededForFreeform(ActivityThread.ActivityClientRecord r, List<ResultInfo> results, boolean resumed) {
        // Scans results in order and stops at the first whose data extras carry the exit-freeform
        // reason; an exception on one result, such as data with no extras, is logged and the scan
        // goes on to the next.
        final int N = results.size();
        for (int i=0; i<N; i++) {
            ResultInfo ri = results.get(i);
            try {
                if (ri.mData != null) {
                    String deliverResultsReason = ri.mData.getExtras().getString(DELIVER_RESULT_REASON);
                    if (ActivityThread.DEBUG_RESULTS) {
                        Slog.v(TAG, " deliverResultsReason= " + deliverResultsReason);
                    }
                    if (EXIT_FREEFORM.equals(deliverResultsReason)) {
                        if (resumed) {
                            r.activity.performResume(false, deliverResultsReason);
                        }
                        return false;
                    }
                }
            } catch (Exception e) {
                Slog.e(TAG, " fail in deliverResultsIfNeeded " +e );
            }
        }
        return true;
    }

    /**
     * Record how long a view on onConfigChanged called
     * for display continuity policy, not detect overtime.
     *
     * @param startTime Time when onConfigChanged called.
     * @param activity Activity which is changed.
     * @param configToReport New config.
     */
    public void recordOnConfigurationChangedTime(long startTime, Activity activity, Configuration configToReport) {
        // The event carries the user id, activity class name, the new config as text and the
        // elapsed uptime since startTime; e.g. startTime 1000 and now 1042 logs 42 ms.
        if (ApplicationCompatUtilsStub.get().isContinuityEnabled()) {
            EventLog.writeEvent(LOG_AM_ON_CONFIGURATION_CHANGED_CALLED, new Object[]{UserHandle.myUserId(),
                activity.getComponentName().getClassName(),
                configToReport.toString(),
                SystemClock.uptimeMillis() - startTime});
        }
    }
    /**
     *
     * @return whether the activity's display is owned by the mirror package
    */
    public boolean isNameMirror(Activity activity) {
        return activity.getDisplayNoVerify() != null && "com.xiaomi.mirror"
            .equals(activity.getDisplayNoVerify().getOwnerPackageName());
    }
    /*
     * should report changed when activity on MirrorDisplay or changed ExtraConfig with theme relunch opened
    */
    public boolean checkShouldReportChange(Activity activity, boolean shouldReportChange,
        Configuration currentResConfig, Configuration newConfig) {
        // Reverse adaption counts as enabled when that bit of privateFlagsExt is set; a missing
        // ApplicationInfo counts as disabled.
        boolean mIsReverseAdaptionEnabled = activity.getApplicationInfo() != null && (activity.getApplicationInfo().privateFlagsExt
            & 0x2000000) != 0;
        // Three reasons can force a report, checked in order: the activity is on a non-default
        // display owned by the mirror package with reverse adaption off; the extra config differs
        // and clearThemeRelunchFlag returns nonzero, or the extra config moved to another display;
        // or the screen type changed. A true input is never turned false.
        if (isNameMirror(activity)
                && activity.getDisplayId() > Display.DEFAULT_DISPLAY && !mIsReverseAdaptionEnabled) {
                // If App on Car_Mirror_Display should report change to support
                // reverse adaption.
                shouldReportChange = true;
        } else if (!shouldReportChange && (currentResConfig.extraConfig != null
                && currentResConfig.extraConfig.compareTo(newConfig.extraConfig) != 0)) {
            // A nonzero result from clearThemeRelunchFlag forces the report; zero leaves the
            // display-id check below to decide.
            shouldReportChange = (ThemeManagerStub.clearThemeRelunchFlag(activity.mActivityInfo.packageName) == 0) ? false : true;
            if (!shouldReportChange && (currentResConfig.extraConfig.getDisplayId()
                    != newConfig.extraConfig.getDisplayId())) {
                shouldReportChange = true;
            }
        }
        //Report ConfigurationChanged When the fold screen is inconsistent
        // or the subdisplay is inconsistent
        if (!shouldReportChange && (currentResConfig.getScreenType() !=
                newConfig.getScreenType())) {
            shouldReportChange = true;
        }
        return shouldReportChange;
    }
    /**
     * Prints the unknown details header when requested.
     */
    public void dumpMeminfoUnknownDetails(PrintWriter pw, Debug.MemoryInfo memInfo,
                                          boolean dumpFullInfo, boolean dumpUnknown) {
        // Prints a blank line and the section header only when dumpUnknown is set.
        if (!dumpUnknown) {
            return;
        }
        pw.println(" ");
        pw.println(" Unknown Details");
    }

    /**
     * mIsAllowReportAppLaunch is set by getReportAppLaunch on the monitor thread and read by
     * reportAppToForeground; mLastOnPauseTime holds the wall-clock time of the last
     * recordAppOnPauseTime, 0 until the first pause.
     */
    private boolean mIsAllowReportAppLaunch = false;
    private long mLastOnPauseTime = 0;
    // [ColdLaunch, Background --> Foreground] & cloud controlled app need to report
    public void reportAppLaunchInfo(String processName, ApplicationInfo appInfo) {
        // Needs the report property on; then posts only when a pause was recorded more than 30000
        // ms earlier, e.g. a resume 45 s after the pause qualifies and one 20 s after it does not.
        if (appInfo == null || isNotNeedToReportAppLaunch()) {
            return;
        }
        if (mLastOnPauseTime != 0 &&
                System.currentTimeMillis() - mLastOnPauseTime > THIRTY_SECONDS) {
            // The posted task sends only if a cold launch already granted permission, since
            // reportAppToForeground checks the flag that getReportAppLaunch sets.
            MiuiMonitorThread.getHandler().post(() -> reportAppToForeground(processName, appInfo));
        }
    }

    private void reportAppToForeground(String processName, ApplicationInfo appInfo) {
        if (mIsAllowReportAppLaunch) {
            reportAppLaunchEvent(processName, appInfo);
        }
    }

    /**
     * Wall-clock time, compared with System.currentTimeMillis() in reportAppLaunchInfo.
     */
    public void recordAppOnPauseTime() {
        mLastOnPauseTime = System.currentTimeMillis();
    }
    // [ColdLaunch] & cloud controlled app need to report
    public void reportAppColdLaunchInfo(String processName, ApplicationInfo appInfo) {
        // Asks for permission on the monitor thread, which also sends the first report when
        // allowed, and notifies UxPerformance on the calling thread without waiting for that
        // query.
        if (appInfo == null || isNotNeedToReportAppLaunch()) {
            return;
        }
        MiuiMonitorThread.getHandler().post(() -> getReportAppLaunch(processName, appInfo));

        UxPerformance.getInstance().onAppColdLaunch(processName);
    }

    private void getReportAppLaunch(String processName, ApplicationInfo appInfo) {
        mIsAllowReportAppLaunch = MQSEventManagerDelegate.getInstance().getReportAppLaunch(
                processName, appInfo.packageName, appInfo.flags);
        if(mIsAllowReportAppLaunch) {
            reportAppLaunchEvent(processName, appInfo);
        }
    }

    /**
     * The property defaults to false, so reporting stays off unless it is set.
     */
    private boolean isNotNeedToReportAppLaunch() {
        return !SystemProperties.getBoolean("persist.sys.stability.report_app_launch.enable", false);
    }

    public boolean saveProfilingInfo() {
        return invokeSaveProfilingInfo();
    }

    /**
     * Forwards pssName and the fit flag to HyperPackageManager's first-use dexopt trigger; returns
     * quietly on a null name, a missing system context or a missing service.
     */
    public void notifyAppProfileInfoSaved(String pssName, boolean profileFit) {
        if (pssName == null) {
            return;
        }
        Context context = ActivityThread.currentActivityThread().getSystemContext();
        if (context == null) {
            return;
        }
        HyperPackageManager hyperPackageManager = context.getSystemService(HyperPackageManager.class);
        if (hyperPackageManager != null) {
            hyperPackageManager.triggerAppFirstUseDexOpt(pssName, profileFit);
        }
    }

    /**
     * Calls VMRuntime.getRuntime().saveProfilingInfo() by reflection and returns its Boolean
     * result, or false after logging any lookup or invoke failure.
     */
    private boolean invokeSaveProfilingInfo() {
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.d(TAG, "method_get_runtime null.");
                return false;
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.d(TAG, "object null.");
                return false;
            }
            Method target_method = clazz.getMethod(METHOD_SAVEPROFILINGINFO);
            if (target_method == null) {
                Slog.d(TAG, "target_method null.");
                return false;
            }
            return (Boolean) target_method.invoke(object);
        } catch (Exception e) {
            Slog.d(TAG, "invoke error.");
            return false;
        }
    }

    /**
     * Body of the thread started by notifyStartupClassPreload: raises its own priority, passes the
     * app's last usage time to the runtime, and preloads startup classes only when that time is
     * nonzero.
     */
    private class PreloadRunnable implements Runnable {

        private final Context context;
        private ClassLoader classLoader;

        public PreloadRunnable(Context context, ClassLoader classLoader) {
            this.context = context;
            this.classLoader = classLoader;
        }

        @Override
        public void run() {
            Process.setThreadPriority(-10);
            long pkgLastUsageTime = 0L;
            try {
                HyperPackageManager hyperPackageManager = context.getSystemService(HyperPackageManager.class);
                if (hyperPackageManager != null) {
                    pkgLastUsageTime = hyperPackageManager.getLastPackageUsageTimeForApp(Process.myProcessName());
                }
                invokeSetPackageLastUsageTime(pkgLastUsageTime);
            } catch (Exception e) {
                Log.e(TAG, "Failed to get lastPackageUsageTime", e);
            }
            // A zero time, whether from the service or left by a failed lookup, skips the preload.
            if (pkgLastUsageTime == 0) {
                return;
            }
            // Uses the parent loader when it is a PathClassLoader, so the preload targets that
            // loader instead of the one passed in.
            ClassLoader parentCl = classLoader.getParent();
            if (parentCl != null && parentCl instanceof PathClassLoader) {
                classLoader = parentCl;
            }
            try {
                if (classLoader instanceof PathClassLoader) {
                    MiuiPreloadClassStub.getInstance().preloadAppClassForStartUp(classLoader);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to preload application class for startup", e);
            }
        }
    }

    /**
     * Reflective call of VMRuntime.setPackageLastUsageTime(long); failures are logged and
     * swallowed.
     */
    public void invokeSetPackageLastUsageTime(long time) {
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.d(TAG, "method_get_runtime null.");
                return;
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.d(TAG, "object null.");
                return;
            }
            Method target_method = clazz.getMethod(METHOD_SETPACKAGELASTUSAGETIME, long.class);
            if (target_method == null) {
                Slog.d(TAG, "target_method null.");
                return;
            }
            target_method.invoke(object, time);
        } catch (Exception e) {
            Slog.d(TAG, "invoke error.");
        }
    }

    /**
     * Needs both the cloud property, default true, and the local property, default false, to read
     * true.
     */
    private boolean isStartupPreloadEnabled() {
        return SystemProperties.getBoolean("persist.sys.art_startup_class_preload_cloud_control.enable", true) &&
                SystemProperties.getBoolean("persist.sys.art_startup_class_preload.enable", false);
    }

    /**
     * Starts a new thread on each call for processes that isPreloadPkgs lists; returns at once
     * when preload is off or cl is null.
     */
    public void notifyStartupClassPreload(Context context, ClassLoader cl) {
        if (!isStartupPreloadEnabled() || cl == null) {
            return;
        }
        if (MiuiPreloadClassStub.getInstance().isPreloadPkgs(Process.myProcessName())) {
            Runnable preloadRunnable = new PreloadRunnable(context, cl);
            Thread workThread = new Thread(preloadRunnable);
            workThread.setName("startup_class_preload_t");
            workThread.start();
        }
    }

    /**
     * Set by setExpendCapacityFlag; notifyHeapException reports only while it is true.
     */
    private boolean mExpendCapacityEnable = false;

    public void setExpendCapacityFlag(boolean expendCapacityFlag) {
        mExpendCapacityEnable = expendCapacityFlag;
        if (mExpendCapacityEnable) {
            Slog.i(TAG, "Expend capacity enable.");
        }
    }

    /**
     * Invokes VMRuntime.useGrowthLimitOutExpend() by reflection and returns true only when the
     * invoke completed; any failure is logged and returns false.
     */
    public boolean useGrowthLimitOutExpendMethod(Context context) {
        final String METHOD_USE = "useGrowthLimitOutExpend";
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.d(TAG, "useGrowthLimitOutExpendMethod method_get_runtime null.");
                return false;
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.d(TAG, "useGrowthLimitOutExpendMethod object null.");
                return false;
            }
            Method target_method = clazz.getMethod(METHOD_USE);
            if (target_method == null) {
                Slog.d(TAG, "useGrowthLimitOutExpendMethod target_method null.");
                return false;
            }
            target_method.invoke(object);
            return true;
        } catch (Exception e) {
            Slog.d(TAG, "useGrowthLimitOutExpendMethod invoke error.");
            return false;
        }
    }

    /**
     * Body of the thread started by setSkipVerifyClass: looks up the package list off the calling
     * thread and, on a match or a lookup error, asks the runtime to skip class verification.
     */
    private class SkipVerifyRunnable implements Runnable {
        private final Context context;
        private final String packageName;

        public SkipVerifyRunnable(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        public void run() {
            if (isSkipVerifyClassPackages(context, packageName)) {
                invokeSkipVerifyClass();
            }
        }
    }

    /**
     * Only main processes qualify, where processName equals packageName; isolated processes, empty
     * names and a null context return early.
     */
    public void setSkipVerifyClass(Context context, String processName, String packageName) {
        if (Process.isIsolated() || TextUtils.isEmpty(processName) || context == null) {
            return;
        }
        if (processName.equals(packageName) && isSkipVerifyClassEnabled()) {
            Runnable skipVerifyClassRunnable = new SkipVerifyRunnable(context, packageName);
            Thread workThread = new Thread(skipVerifyClassRunnable);
            workThread.setName("skip_verifyclass_t");
            workThread.start();
        }
    }
    /**
     * Needs both the cloud property, default true, and the local property, default false, to read
     * true.
     */
    public boolean isSkipVerifyClassEnabled() {
        return SystemProperties.getBoolean("persist.sys.cloud_skip_verify_class.enable", true) &&
                SystemProperties.getBoolean("persist.sys.skip_verify_class.enable", false);
    }

    // package list for skipping verifyclass.
    // falls back to the xml package list when no cloud configuration is set.
    public boolean isSkipVerifyClassPackages(Context context, String packageName) {
        // The settings list is split on commas with no trimming, so "a, b" yields " b"; an empty
        // setting falls back to the resource array. Any exception returns true, so a lookup error
        // still turns skipping on.
        try {
            String cloudPackages = Settings.System.getString(context.getContentResolver(), "cloud_skip_verify_class_package_list");
            List<String> packages;
            if (TextUtils.isEmpty(cloudPackages)) {
                packages = Arrays.asList(context.getResources().getStringArray(R.array.skip_verify_class_packages));
            } else {
                packages = Arrays.asList(cloudPackages.split(","));
            }
            if (packages != null && !packages.isEmpty() && packages.contains(packageName)) {
                return true;
            }
        } catch (Exception e) {
            Slog.e(TAG, "get skip verify class error.");
            return true;
        }
        return false;
    }

    /**
     * Reflective call of VMRuntime.setSkipVerifyClass(true); any exception is logged and
     * swallowed.
     */
    public void invokeSkipVerifyClass() {
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.w(TAG, "method_get_runtime null.");
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.w(TAG, "object null.");
            }
            Method target_method = clazz.getMethod("setSkipVerifyClass", boolean.class);
            if (target_method == null) {
                Slog.w(TAG, "target_method null.");
            }
            target_method.invoke(object, true);
        } catch (Exception e) {
            Slog.e(TAG, "invoke error.");
        }
    }

    /**
     * Static latch so the GC setting is applied at most once per process.
     */
    private static boolean sIsAlreadySettedGCFullVIP = false;

    /**
     * Needs the latch unset, a non-isolated process, region property equal to "CN" ignoring case,
     * and a process name equal to the package name, the app's main process.
     */
    private boolean shouldSetGCFullVIP() {
        if (sIsAlreadySettedGCFullVIP || Process.myProcessName() == null) {
            return false;
        }
        return (!Process.isIsolated() && "CN".equalsIgnoreCase(SystemProperties.get("ro.miui.region", "")) && Process.myProcessName().equals(ActivityThread.currentPackageName()));
    }

    /**
     * The latch is set only after the invoke returns, so a failed attempt can be tried again by a
     * later call.
     */
    public void setGCFullVIP() {
        if (!shouldSetGCFullVIP()) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.w(TAG, "method_get_runtime null.");
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.w(TAG, "object null.");
            }
            Method target_method = clazz.getMethod("setGCFullVIP", boolean.class);
            if (target_method == null) {
                Slog.w(TAG, "target_method null.");
            }
            target_method.invoke(object, true);
            sIsAlreadySettedGCFullVIP = true;
        } catch (Exception e) {
            Slog.e(TAG, "invoke error.");
        }
    }

    /**
     * Reflective call of VMRuntime.setParallelSweepRootTables(true) for packages that
     * isParallelSweepRootTablesPackages accepts; failures are logged.
     */
    public void setParallelSweepRootTables() {
        if (!isParallelSweepRootTablesPackages()) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.w(TAG, "method_get_runtime null.");
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.w(TAG, "object null.");
            }
            Method target_method = clazz.getMethod("setParallelSweepRootTables", boolean.class);
            if (target_method == null) {
                Slog.w(TAG, "target_method null.");
            }
            target_method.invoke(object, true);
        } catch (Exception e) {
            Slog.e(TAG, "invoke error.");
        }
    }

    /**
     * All four properties must be true; the two cloud ones default to true and the two local ones
     * to false.
     */
    public boolean isParallelSweepEnabled() {
        return SystemProperties.getBoolean("persist.sys.smart_gc_cloud.enable", true) &&
                SystemProperties.getBoolean("persist.sys.parallel_sweep_cloud.enable", true) &&
                SystemProperties.getBoolean("persist.sys.smart_gc.enable", false) &&
                SystemProperties.getBoolean("persist.sys.enable_parallel_sweep", false);
    }

    /**
     * Needs the feature on, an initialized Application and its context, then checks the current
     * package against the resource array; each miss returns false.
     */
    public boolean isParallelSweepRootTablesPackages() {
        if (!isParallelSweepEnabled()) {
            return false;
        }

        Application application = ActivityThread.currentApplication();
        String currentPkg = ActivityThread.currentPackageName();

        if (application == null) {
            Slog.i(TAG, "application not initialized." );
            return false;
        }

        Context context = application.getApplicationContext();
        if (context == null) {
            Slog.i(TAG, "context not initialized." );
            return  false;
        }

        List<String> xmlPackages = null;
        if (context.getResources() != null) {
            xmlPackages = Arrays.asList(context.getResources().getStringArray(R.array.parallel_sweep_root_table_packages));
        }

        if (xmlPackages != null && !xmlPackages.isEmpty() && xmlPackages.contains(currentPkg)) {
            return true;
        } else {
            Slog.i(TAG, "currentPkg not in xmlPackages" );
            return false;
        }
    }

    /**
     * Core index sets read once at class load from properties in "start-end" or single-index form,
     * falling back to defualtCpuCores on a missing or bad value.
     */
    public static final int[] CPU_CORES_INDEX = loadCoresProperty("persist.sys.dexpreload.cpu_cores");
    public static final int[] BIG_PRIME_CORES_INDEX = loadCoresProperty("persist.sys.dexpreload.big_prime_cores");
    public static final int[] OTHER_CORES_INDEX = loadCoresProperty("persist.sys.dexpreload.other_cores");

    /**
     * For the home package, system UI or an unnamed package, updates the runtime's jank state here
     * only when the cached-ness of the process state flips, and returns false; every other package
     * returns true. E.g. moving from a cached state to a non-cached one passes
     * VM_PROCESS_STATE_JANK_PERCEPTIBLE.
     */
    public boolean shouldUpdateVmProcessState(int lastProcessState, int newProcessState) {
        // home, systemui or an unknown package update the VM process state here
        if ("com.miui.home".equals(ActivityThread.currentPackageName()) ||
            "com.android.systemui".equals(ActivityThread.currentPackageName()) ||
            ActivityThread.currentPackageName() == null) {
            if (ActivityManager.isProcStateCached(lastProcessState) !=
                    ActivityManager.isProcStateCached(newProcessState)) {
                VMRuntime.getRuntime().updateProcessState(ActivityManager.isProcStateCached(newProcessState)
                                                          ? VM_PROCESS_STATE_JANK_IMPERCEPTIBLE
                                                          : VM_PROCESS_STATE_JANK_PERCEPTIBLE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Forwards the decor view to the attention hook only when mNeedAttention is set and the
     * activity class equals the single name in the condition.
     */
    public void viewValueChanged(ActivityThread.ActivityClientRecord r) {
        if (mNeedAttention
            && r.activity.getActivityInfo() != null
             && r.activity.getActivityInfo().name.equals("com.android.module.app.ui.test.activity.ActivityScoreBench")) {
            AttentionViewValueChangedStub.getInstance().attentionViewValueChanged(r.window.getDecorView());
        }
    }

    /**
     * Set by setmNeedAttention from the package name; true for one package only.
     */
    private boolean mNeedAttention = false;

    /**
     * Compares with equals on packagename, so a null name throws NullPointerException.
     */
    public void setmNeedAttention (String packagename) {
        if(packagename.equals("com.antutu.ABenchMark"))
            mNeedAttention = true;
        else
            mNeedAttention = false;
    }

    /**
     * Duration passed to TurboSchedMonitor.setDynamicVIPTask by beginGLThreadBoost; the switch
     * below is read once at class load.
     */
    static private final int GL_THREAD_BOOST_DURATION = 1000;
    static private final boolean GL_THREAD_BOOST_ENABLE =
            SystemProperties.getBoolean("persist.sys.gl_thread.boost.enable",false);

    /**
     * Reads the property on each call, so a change takes effect without restarting; anything but
     * "true", ignoring case, gives false.
     */
    private boolean recheckCoreAppOptimizer() {
        boolean enable_core_app_optimizer = Boolean.parseBoolean(SystemProperties.get("persist.sys.turbosched.enable.coreApp.optimizer","false"));
        return enable_core_app_optimizer;
    }

    /**
     * Lazy cache: the list is searched once and the answer reused.
     */
    private boolean isXringDevices() {
        if (!mIsDeviceChecked) {
            mIsXringDevices = xringDevices.contains(Build.DEVICE);
            mIsDeviceChecked = true;
        }
        return mIsXringDevices;
    }

    /**
     * Fallback sets for the three known properties: indices 0 to 7, just 7, and 0 to 6; any other
     * name gets null.
     */
    private static int[] defualtCpuCores(String prop) {
        if (prop.equals("persist.sys.dexpreload.cpu_cores")) {
            return new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        } else if (prop.equals("persist.sys.dexpreload.big_prime_cores")) {
            return new int[]{7};
        } else if (prop.equals("persist.sys.dexpreload.other_cores")) {
            return new int[]{0, 1, 2, 3, 4, 5, 6};
        }
        return null;
    }

    /**
     * Builds a contiguous index range from the property, or the fallback when the property is
     * empty.
     */
    private static int[] loadCoresProperty(String prop) {
        String cpuCoresStr = SystemProperties.get(prop, null);
        if (TextUtils.isEmpty(cpuCoresStr)) {
            return defualtCpuCores(prop);
        }
        try {
            // E.g. "2-5" gives {2, 3, 4, 5} and "3" gives {3}.
            String[] cpuCoresStrSlice = cpuCoresStr.split("-");
            if (cpuCoresStrSlice.length > 0) {
                int start = -1;
                int end = -1;
                if (cpuCoresStrSlice.length == 1) {
                    start = Integer.parseInt(cpuCoresStrSlice[0]);
                    end = Integer.parseInt(cpuCoresStrSlice[0]);
                } else if (cpuCoresStrSlice.length == 2) {
                    start = Integer.parseInt(cpuCoresStrSlice[0]);
                    end = Integer.parseInt(cpuCoresStrSlice[1]);
                }
                // Negative, reversed or unset bounds fall back; "5-2" is reversed, and "1-2-3"
                // splits into three parts, leaves both at -1 and falls back too. Non-numeric text
                // throws, is logged and also falls back.
                if (start < 0 || end < 0 || end < start) {
                    return defualtCpuCores(prop);
                }
                ArrayList<Integer> cpuCores = new ArrayList<>(4);
                for (int i=start; i<=end; i++) {
                    cpuCores.add(i);
                }
                return cpuCores.stream().mapToInt(Integer::intValue).toArray();
            }
        } catch (Exception e) {
            Slog.e(TAG, "load cpu cores property failed:" + cpuCoresStr);
        }
        return defualtCpuCores(prop);
    }


    /**
     * Opens the device, issues the dynamic-VIP ioctl for tid and time, then closes it; skipped on
     * listed devices or when the optimizer property is off, and quietly when the device does not
     * open. The trace section brackets the attempt either way.
     */
    private void setDynamicVIPTaskWithTid(int tid, int time) {
        if (isXringDevices() || !(recheckCoreAppOptimizer())) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "set Dynamic Vip Task "+tid);
        int handle = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (handle >= 0) {
            NativeTurboSchedManager.nativeSetDynamicVip(handle, METIS_IOCTL_SET_DYNAMIC_VIP, tid, time);
            NativeTurboSchedManager.nativeCloseDevice(handle);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    /**
     * Starts the worker thread when dex preload is enabled; its handler is built later in
     * notifyDexPreload.
     */
    public void initDexPreloadHandlerThread() {
        if (isDexPreloadEnabled() && sDexpreloadHandler == null) {
            sDexpreloadThread = new HandlerThread("dex_preload_t");
            sDexpreloadThread.start();
        }
    }
    @Override
    public boolean isDexPreloadDebuggable() {
        return SystemProperties.getBoolean("persist.sys.dex_preload_debuggable", false);
    }

    /**
     * Needs both the cloud property, default true, and the local property, default false, to read
     * true.
     */
    public boolean isDexPreloadEnabled() {
       return SystemProperties.getBoolean("persist.sys.app_dexfile_preload_cloud_control.enable", true) &&
                SystemProperties.getBoolean("persist.sys.app_dexfile_preload.enable", false);
    }

    /**
     * Pins myPid() to OTHER_CORES_INDEX and this worker's tid to BIG_PRIME_CORES_INDEX at raised
     * priority while preloading, then resets myPid() to CPU_CORES_INDEX in finally even when the
     * preload throws. With the default sets the worker runs on core 7 and the pid on cores 0 to 6
     * until the reset.
     */
    private void doDexPreload(String processName, List<SharedLibraryInfo> sharedLibraryInfos, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) {
        try {
            Process.setSchedAffinity(Process.myPid(), OTHER_CORES_INDEX);
            Process.setSchedAffinity(Process.myTid(), BIG_PRIME_CORES_INDEX);
            Process.setThreadPriority(-10);
            ApplicationLoadersExtend.get().preloadDexFile(processName, sharedLibraryInfos, zip, targetSdkVersion,
                isBundledApp, librarySearchPath, libraryPermittedPath);
            if (isDexPreloadDebuggable()) {
                Slog.i(TAG, "[DexPreload] Dex files preload done.");
            }
        } catch (Exception e) {
            Slog.w(TAG, "[DexPreload] preload app dex with exception : " + e);
        } finally {
            Process.setSchedAffinity(Process.myPid(), CPU_CORES_INDEX);
        }
    }

    /**
     * Boosts the process and calling thread, posts doDexPreload to the worker, and returns the
     * thread ids to boost: the worker's tid first, then any launch threads the runtime reports, or
     * null when no worker thread exists.
     */
    @Override
    public int[] notifyDexPreload(String processName,List<SharedLibraryInfo> sharedLibraryInfos, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) {
        if (isDexPreloadDebuggable()) {
            Slog.i(TAG, "[DexPreload] Begin dex files preload and zip : " + zip +
            ", librarySearchPath : " + librarySearchPath +
            ", libraryPermittedPath : " + libraryPermittedPath +
            ", sharedLibraryInfos : " + sharedLibraryInfos +
            ", targetSdkVersion : " + targetSdkVersion + ",processName = " + processName);
        }
        setDynamicVIPTaskWithTid(Process.myPid(), DYNAMIC_VIP_DURATION_DEFAULT);
        setDynamicVIPTaskWithTid(Process.myTid(), DYNAMIC_VIP_DURATION_DEFAULT);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                doDexPreload(processName, sharedLibraryInfos, zip, targetSdkVersion,
                isBundledApp, librarySearchPath, libraryPermittedPath);
            }
        };

        if (sDexpreloadThread != null) {
            sDexpreloadHandler = new Handler(sDexpreloadThread.getLooper());
            sDexpreloadHandler.post(task);
        }
        // -1 marks a missing worker and makes getPreloadBoostThreads return null.
        int workThreadTid =  sDexpreloadThread == null ? -1 : sDexpreloadThread.getThreadId();
        return getPreloadBoostThreads(workThreadTid);
    }
    /**
     * E.g. worker 1234 with runtime threads {10, 11} yields {1234, 10, 11}; a failed reflection, a
     * null result or an empty array yields {1234}.
     */
    private int[] getPreloadBoostThreads(int workThreadTid) {
        if (workThreadTid == -1) return null;
        Object result = null;
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.w(TAG, "method_get_runtime null.");
                return new int[]{workThreadTid};
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.w(TAG, "object null.");
                return new int[]{workThreadTid};
            }
            Method target_method = clazz.getMethod("collectLaunchBoostThreads");
            if (target_method == null) {
                Slog.w(TAG, "target_method null.");
                return new int[]{workThreadTid};
            }
            result = target_method.invoke(object);
        } catch (Exception e) {
            Slog.e(TAG, "invoke error.");
        }
        if (result == null) {
            return new int[]{workThreadTid};
        }
        int[] binderThreads = (int[]) result;
        if (binderThreads.length == 0) return new int[]{workThreadTid};

        int[] preloadThreads = new int[binderThreads.length + 1];
        preloadThreads[0] = workThreadTid;
        for(int i = 0; i < binderThreads.length; i++) {
            preloadThreads[i + 1] = binderThreads[i];
        }
        return preloadThreads;
    }

    /**
     * Needs the boot-time property, an initialized Application and its context, and the current
     * package in the resource array.
     */
    private boolean isGlThreadBoostEnable() {
        if (!GL_THREAD_BOOST_ENABLE) {
            return false;
        }
        Application application = ActivityThread.currentApplication();
        String currentPkg = ActivityThread.currentPackageName();
        if (application == null) {
            Slog.i(TAG, "application not initialized." );
            return false;
        }

        Context context = application.getApplicationContext();
        if (context == null) {
            Slog.i(TAG, "context not initialized." );
            return  false;
        }

        List<String> xmlPackages = null;
        if (context.getResources() != null) {
            xmlPackages = Arrays.asList(context.getResources().getStringArray(R.array.gl_thread_boost_packages));
        }

        if (xmlPackages == null || xmlPackages.isEmpty() || !xmlPackages.contains(currentPkg)) {
            return false;
        }

        return true;
    }

    /**
     * Pins the calling thread to BIG_PRIME_CORES_INDEX and requests a dynamic VIP for
     * GL_THREAD_BOOST_DURATION ms.
     */
    public void beginGLThreadBoost() {
        if (!isGlThreadBoostEnable()) {
            return;
        }
        TurboSchedMonitor.getInstance().setDynamicVIPTask(GL_THREAD_BOOST_DURATION);
        Process.setSchedAffinity(Process.myTid(), BIG_PRIME_CORES_INDEX);        
    }

    /**
     * Releases the VIP request and resets affinity for myTid(), so it restores only the thread
     * that calls it.
     */
    public void releaseGLThreadBoost() {
        if (!isGlThreadBoostEnable()) {
            return;
        }
        TurboSchedMonitor.getInstance().releaseDynamicVipTaskIfNeeded();
        Process.setSchedAffinity(Process.myTid(), CPU_CORES_INDEX);       
    }

    //package list for force preload HardWareRenderer.
    private static final List<String> FORCE_PRELOAD_HARDWARERENDER_PACKAGELIST = Arrays.asList(
        "com.ximalaya.ting.android", "com.UCMobile", "com.ss.android.article.news"
    );

    /**
     * Exact package-name match against the fixed list.
     */
    public boolean forcePreloadHardwareRender(String packageName) {
        return FORCE_PRELOAD_HARDWARERENDER_PACKAGELIST.contains(packageName);
    }

    /**
     * Substrings searched for in a virtual display's unique id.
     */
    private static final String[] PROJECTION_DISPLAY_UNIQUE_IDS = {
        "virtual:com.miui.carlink",
        "virtual:com.xiaomi.mirror",
        "virtual:vd-utils-D5NDO6A4RRT",
        "virtual:com.miui.car.launcher"
    };
    /**
     * False for the default and invalid displays without a lookup; otherwise true when the display
     * is virtual and its unique id contains any listed substring.
     */
    public boolean isProjectionDisplay(int displayId) {
        if (displayId == Display.DEFAULT_DISPLAY || displayId == Display.INVALID_DISPLAY) {
            return false;
        }
        DisplayInfo di = DisplayManagerGlobal.getInstance().getDisplayInfo(displayId);
        if (di != null
            && Display.TYPE_VIRTUAL == di.type
            && di.uniqueId != null) {
            for (String PROJECTION_DISPLAY_UNIQUE_ID : PROJECTION_DISPLAY_UNIQUE_IDS) {
                if (di.uniqueId.contains(PROJECTION_DISPLAY_UNIQUE_ID)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Report the app's heap usage and blocking GC count
    public void checkAppHeapSize() {
        // Computes allocated heap as total minus free, e.g. 64 MB total and 16 MB free give 48 MB,
        // reads the blocking GC count by reflection, then posts an app-stopped notice at once and
        // the heap check 2000 ms later with the values captured now. Any failure, including a
        // missing runtime method, skips both posts.
        try {
            final Runtime runtime = Runtime.getRuntime();
            final long dalvikTotal = runtime.totalMemory();
            final long dalvikFree = runtime.freeMemory();
            final long dalvikAllocated = dalvikTotal - dalvikFree;

            Class<?> cls = Class.forName("dalvik.system.VMRuntime");
            Method getRuntimeMethod = cls.getDeclaredMethod("getRuntime");
            Object object = getRuntimeMethod.invoke(null);
            Method getGetBlockingGcCountForAllocMethod = cls.getMethod("getBlockingGcCountForAlloc");
            final long gcCount = (long) getGetBlockingGcCountForAllocMethod.invoke(object);

            final long heapCapacity = runtime.maxMemory();
            final String appPackageName = ActivityThread.currentPackageName();
            final int pid = Process.myPid();
            MiuiMonitorThread.getHandler().post(() -> ProcessManager.notifyAppStopped(pid));
            MiuiMonitorThread.getHandler().postDelayed(() ->
                ProcessManager.checkAppHeapSize(appPackageName, pid, dalvikAllocated, gcCount, heapCapacity), 2000);
        } catch (Exception ignored) {}
    }

    /**
     * Builds an event of type 441 with process and package names, a main-process flag set when the
     * two names match, the version code and the launch date as yyyy-MM-dd in the default time
     * zone, then logs and sends it.
     */
    private void reportAppLaunchEvent(String processName, ApplicationInfo appInfo) {
        AppLaunchEvent event = new AppLaunchEvent();
        event.setType(441);
        event.setProcessName(processName);
        event.setPackageName(appInfo.packageName);
        event.setMainProcess(appInfo.packageName.equals(processName));
        event.setVersionCode(Long.toString(appInfo.longVersionCode));
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String launchTime = sdf.format(date);
        event.setLaunchTime(launchTime);

        Slog.d(TAG, "the event that target app starts is : " + event.toString());
        MQSEventManagerDelegate.getInstance().reportAppLaunchEvent(event);
    }

    public void isChangeMaxFreeApp(Context context, String packageName, boolean isIsolatedProcess) {
        // Isolated processes return before any settings read.
        if (isIsolatedProcess) {
            // isolated processes do not adjust maxfree
            return;
        }
        // Reads settings JSON with keys "threshold", "adjustMaxfreeEnable" and "item"; when the
        // setting is empty it uses the property, the resource list and thresholds 0.0 and 0.7. For
        // a listed package with the switch on, the first two thresholds go to
        // VMRuntime.setAdjustMaxFreeParse.
        double mthresholdList[] = {0.0, 0.7};
        boolean mAdjustMaxfreeEnable = false;
        List<String> mPackageList = new ArrayList<String>();
        JSONArray thresholdList = null;
        JSONArray itemList = null;
        try {
            String cloudDataList = Settings.System.getString(context.getContentResolver(), "adjust_maxfree_data_list");
            if (cloudDataList == null || "".equals(cloudDataList)) {
                mAdjustMaxfreeEnable = SystemProperties.getBoolean("persist.sys.adjust_maxfree.enable", false);
                mPackageList = Arrays.asList(context.getResources().getStringArray(R.array.adjust_maxfree_list));
            } else {
                // Each value is assigned as it is parsed, so an error partway keeps the fields
                // already read; e.g. a bad "adjustMaxfreeEnable" leaves the switch false and
                // nothing is invoked.
                JSONObject jsonObj=new JSONObject(cloudDataList);
                thresholdList = jsonObj.getJSONArray("threshold");
                mthresholdList = new double[thresholdList.length()];
                for (int i=0; i<thresholdList.length(); i++){
                    mthresholdList[i] = thresholdList.getDouble(i);
                }
                mAdjustMaxfreeEnable = jsonObj.getBoolean("adjustMaxfreeEnable");
                itemList = jsonObj.getJSONArray("item");
                for (int i=0;i<itemList.length();i++){
                    mPackageList.add(itemList.getString(i));
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "adjust maxfree parse configuration failed: " + e.toString());
        }

        if (mPackageList.contains(packageName) && mAdjustMaxfreeEnable) {
            try {
                Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
                Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
                Object object = method_get_runtime.invoke(null);
                Method target_method = clazz.getMethod("setAdjustMaxFreeParse", double.class, double.class);
                target_method.invoke(object, mthresholdList[0], mthresholdList[1]);
                Slog.i(TAG, packageName + " adjust maxFree enable. Threshold is " + mthresholdList[0] + " and " + mthresholdList[1] + ".");
            } catch (Exception e) {
                Slog.e(TAG, "setAdjustMaxFreeParse Method invoke error due to " + e.toString());
            }
        }
    }

    /**
     * Reports only once an Application exists and the expend-capacity flag is set.
     */
    public void notifyHeapException(int pid) {
        final String appPackageName = ActivityThread.currentPackageName();
        if (ActivityThread.currentApplication() != null && mExpendCapacityEnable) {
            ProcessManager.notifyHeapException(pid, appPackageName);
        }
    }

    public void initThirdAppAdaptation(Context context) {
        MiuiAppAdaptationStubsControl.initAppAdaptation(context);
    }

    public static native long nGetBlockingGcCountForAlloc();
    public static native long nGetMaxMemory();

    /**
     * For BOOT_COMPLETED only, logs and returns true to swallow the exception when the component
     * is null or its package does not end with one of the pattern's suffixes; matching packages
     * and every other action return false.
     */
    public boolean skipReceiverException(Intent intent, Exception exception) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Pattern pattern = Pattern.compile(".*(miui|xiaomi|google)$");
            if (intent.getComponent() == null || !pattern.matcher(intent.getComponent().getPackageName()).matches()) {
                Slog.e(TAG, "Unable to process BOOT_COMPLETED for " + intent.getComponent(), exception);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the auto-UI setup for the new activity only when IS_AUTO_UI_ENABLED, a static checked
     * on each call.
     */
    public void initThirdAppConfig(ActivityThread.ActivityClientRecord r, ComponentName component) {
        if (MIUIAutoUIManagerStub.IS_AUTO_UI_ENABLED) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().initAutoUIConfig(r.activityInfo, r.activity, component);
        }
    }

    /**
     * Checks isAutoUIEnable on each call before forwarding the override config.
     */
    public void notifyConfigurationChanged(Configuration finalOverrideConfig, Activity activity) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().onConfigurationChanged(finalOverrideConfig, activity);
        }
    }

    /**
     * Forwards the resume hint only when the platform flag is enabled.
     */
    public void hintBoostFWKActivityResumed(Activity activity) {
        if (xiaomi.platform.flags.Flags.mtkEnabled()) {
            ActivityThreadExt.hintBoostFWKActivityResumed(activity);
        }
    }


    /**
     * The helper thread, lock and condition exist only after initHelperThread runs with the
     * feature on; mHelperThreadSyncEnd is the one-shot signal passed from syncHandlerThread to
     * waitHandlerThread.
     */
    private HandlerThread mHelperThread;
    private Lock mHelperLock = null;
    private Condition mHelperCondition = null;
    public static boolean mEnableHelperThread = false;
    private boolean mHelperThreadSyncEnd = false;

    /**
     * Sets the signal under the lock and wakes every waiter.
     */
    public void syncHandlerThread() {
        if (mEnableHelperThread) {
            mHelperLock.lock();
            mHelperThreadSyncEnd = true;
            mHelperCondition.signalAll();
            mHelperLock.unlock();
        }
    }

    /**
     * Blocks until syncHandlerThread has set the signal, then clears it in finally, so each sync
     * releases one wait; if the sync came first the wait returns at once, and an interrupt ends
     * the wait early and still clears the signal.
     */
    public void waitHandlerThread() {
        if (mEnableHelperThread) {
            mHelperLock.lock();
            try {
                while (!mHelperThreadSyncEnd) {
                    mHelperCondition.await();
                }
            } catch (InterruptedException ie) {
            } finally {
                mHelperThreadSyncEnd = false;
                mHelperLock.unlock();
            }
        }
    }

    /**
     * Runs r on the helper thread when enabled, otherwise synchronously on the caller, so r
     * finishes before this returns only in the disabled case.
     */
    public void postToHelperThread(Runnable r) {
        if (mEnableHelperThread) {
            mHelperThread.getThreadHandler().post(r);
        } else {
            r.run();
        }
    }

    /**
     * Needs the local property, default false, and the cloud property, default true; the helper
     * thread runs at priority -10. The other helper methods use these objects whenever
     * mEnableHelperThread is true, so this must run first.
     */
    public void initHelperThread() {
        mEnableHelperThread = SystemProperties.getBoolean("persist.sys.activity_helper.enable", false)
                && SystemProperties.getBoolean("persist.sys.activity_helper_cloud_control.enable", true);
        if (mEnableHelperThread) {
            mHelperThread = new HandlerThread("ActivityHelper", -10);
            mHelperLock = new ReentrantLock();
            mHelperCondition = mHelperLock.newCondition();
            mHelperThread.start();
        }
    }

    /**
     * Hands each non-null record's lifecycle state, override config, window info and component
     * name to ThirdAppOptManagerExtension.tryAddActivity, which may add it to a new map; null or
     * empty input yields an empty map.
     */
    public ArrayMap<String, String> obtainVisibleActivities(Collection<ActivityThread.ActivityClientRecord> activities) {
        ArrayMap<String, String> visibleActivities = new ArrayMap<>();
	if (activities == null || activities.isEmpty()) {
            return visibleActivities;
	}
        for (ActivityThread.ActivityClientRecord r : activities) {
            if (r == null) {
                continue;
            }
            ComponentName componentName = null;
            int lifecycleState = r.getLifecycleState();
            Activity activity = r.activity;
            Configuration overrideConfig = r.overrideConfig;
            ActivityWindowInfo windowInfo = r.getActivityWindowInfo();
            if (activity != null) {
                componentName = activity.getComponentName();
            }
            ThirdAppOptManagerExtension.tryAddActivity(lifecycleState, overrideConfig, windowInfo, componentName, visibleActivities);
        }
        return visibleActivities;
    }

    /**
     * Binder side of the extension interface: forwards notifyDexPreload to the process-wide
     * ActivityThreadStub instance and returns its boost thread ids.
     */
    public class ApplicationThreadExt extends IApplicationThreadExt.Stub {
        public int[] notifyDexPreload(String processName, List<SharedLibraryInfo> sharedLibraryInfos, String zip,
                int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) {
            return ActivityThreadStub.get().notifyDexPreload(processName, sharedLibraryInfos, zip, targetSdkVersion,
                isBundledApp, librarySearchPath, libraryPermittedPath);
        }
    }
}
