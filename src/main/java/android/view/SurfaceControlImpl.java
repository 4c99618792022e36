/*
 * Handles layer-leak reports in the system process. reportOORException raises a leak level kept in
 * a system property and, depending on the old level, the threshold flag and library-test mode,
 * either starts a one-time background dump or tries recovery straight away. The dump thread asks
 * the native capture daemon for a zip of dumpsys and logcat output, writes heap dumps, then
 * reports an exception event with the dump folder attached. Recovery kills the UI processes and
 * background processes, forces garbage collection and checks for leaks again, with a shared atomic
 * counter limiting the number of attempts. mDumpState, guarded by the instance monitor, makes
 * recovery wait in ensureDumpFinished until the dump thread marks it FINISHED and calls notifyAll.
 */
package android.view;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AppGlobals;
import android.content.pm.IPackageManager;
import android.os.Build;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallback;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import miui.mqsas.IMQSNative;
import miui.mqsas.oom.OOMEventManager;
import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.GeneralExceptionEvent;

public final class SurfaceControlImpl extends SurfaceControlStub {
    /**
     * Retention count passed to removeHistoricalDumps for both the zip and hprof directories; old
     * files are pruned before each new dump is written.
     */
    private static final int MAX_DUMPS = 2;

    private static final String SURFACE_FILE_DIR = "/data/miuilog/stability/resleak/layersleak";
    private static final String FILE_DUMP_PREFIX = "layers_leak_";

    private static final String HPROF_FILE_DIR = SURFACE_FILE_DIR + "/hprof";

    private static final String LAYER_LEAK = "layersleak" ;

    /**
     * Read once when the class is initialized, default 3000, so later changes to the property have
     * no effect until the process restarts.
     */
    public static final int LAYERS_LEAKED_THRESHOLD =
            SystemProperties.getInt("persist.sys.debug.layers_leak_threshold", 3000);

    private static final String TAG = "SurfaceControlImpl";

    private static final String MIUI_HOME_PKG_NAME = "com.miui.home";
    private static final String SYSTEM_UI_PKG_NAME = "com.android.systemui";

    public static final String PROP_RENOVATION_GENIAL = "persist.sys.scout.layerleak.restart_systemui";
    public static final String PROP_RENOVATION_AGGRESSIVE = "persist.sys.scout.layerleak.restart_sf_level";
    /**
     * Holds the leak level: empty before any report, then WARNING, then REBOOT; increaseLeakLevel
     * never writes a lower level or clears it.
     */
    public static final String PROP_CURR_LEVEL = "sys.layerleak.current_level";
    public static final String LAYER_LEAK_LEVEL_WARNING = "warning";
    public static final String LAYER_LEAK_LEVEL_REBOOT = "reboot";

    /**
     * Caps recovery attempts per process, default 1; each attempt in applyGenialRenovation takes
     * one slot whether or not it recovers.
     */
    public static final int MAX_RENOVATION_FAILURE_COUNT =
            SystemProperties.getInt("persist.sys.scout.layerleak.renovation_count", 1);

    private static final String PROP_LOG_GEOMETRY_LEVEL = "persist.sys.sc.geometry.loglevel";
    private static final String PROP_LOG_SC_DYNAMIC = "persist.sys.sc.dynamic.log";
    private static final String MQSASD = "miui.mqsas.IMQSNative";
    private static final String MQS_SF_PKG_NAME = "/system/bin/surfaceflinger";

    /**
     * Number of recovery attempts started so far; it only grows, by compare-and-set, so two
     * concurrent callers cannot both claim the last slot.
     */
    private final AtomicInteger mRenovationFailCount = new AtomicInteger(0);

    // These constants are to track the state of the dump thread.
    private static final int DUMP_STATE_NONE = 0; // No dumps yet.
    private static final int DUMP_STATE_DUMPING = 1; // Dump is in progress.
    private static final int DUMP_STATE_FINISHED = 2; // Previous dump is finished.

    /**
     * Guarded by this instance's monitor; it moves from NONE to DUMPING to FINISHED and never goes
     * back, so at most one dump runs per instance.
     */
    private int mDumpState = DUMP_STATE_NONE;

    /**
     * Lazily cached daemon binder; if the lookup fails it stays null and the lookup is tried again
     * on the next capture.
     */
    private static IMQSNative mDaemon = null;

    /**
     * Example: the first below-threshold report on a library test moves the level from empty to
     * WARNING and starts a dump that runs recovery when done; a repeated below-threshold report
     * skips the dump and runs recovery on the caller's thread. An above-threshold report outside
     * the first-trigger case only raises the level.
     */
    public void reportOORException(boolean isAboveThreshold) {
        if (!ActivityThread.isSystem())
            return;
        String oldLevel = increaseLeakLevel(isAboveThreshold);
        // oldLevel is the level before this call, so an empty value marks the first report since
        // the property was last empty.
        if (TextUtils.isEmpty(oldLevel) && ScoutUtils.isLibraryTest()) {
            // First trigger on library tests: dump first, then apply renovation
            // afterwards on the dump thread if this is only a warning.
            startAsyncDumpIfNeed(!isAboveThreshold);
            return;
        }
        if (!isAboveThreshold) {
            applyGenialRenovation();
        }
    }

    /**
     * Returns the level read before any change. Below the threshold it only fills an empty level
     * with WARNING; above it, it always writes REBOOT, even over WARNING. Being synchronized, two
     * reports cannot both read an empty level and both be treated as the first.
     */
    public synchronized String increaseLeakLevel(boolean isAboveThreshold) {
        String currLevel = SystemProperties.get(PROP_CURR_LEVEL);
        if (!isAboveThreshold) {
            // 1st trigger
            if (currLevel.isEmpty())
                SystemProperties.set(PROP_CURR_LEVEL, LAYER_LEAK_LEVEL_WARNING);
        } else {
            SystemProperties.set(PROP_CURR_LEVEL, LAYER_LEAK_LEVEL_REBOOT);
        }
        return currLevel;
    }

    static {
        // On library tests, keep debugging info for surfaces used after release.
        if (ScoutUtils.isLibraryTest()) {
            SurfaceControl.setDebugUsageAfterRelease(true);
        }
    }

    /**
     * Fills in defaults for the two recovery properties and leaves any value already set. It does
     * nothing unless the initial SDK is known (greater than 0) and the running SDK is newer.
     */
    public static void enableRenovationForLibraryTests() {
        boolean isMiui = Build.VERSION.DEVICE_INITIAL_SDK_INT > 0 && Build.VERSION.SDK_INT > Build.VERSION.DEVICE_INITIAL_SDK_INT;
        if (!isMiui) {
            return;
        }
        if (TextUtils.isEmpty(SystemProperties.get(PROP_RENOVATION_AGGRESSIVE))) {
            SystemProperties.set(PROP_RENOVATION_AGGRESSIVE, "reboot");
        }
        if (TextUtils.isEmpty(SystemProperties.get(PROP_RENOVATION_GENIAL))) {
            SystemProperties.set(PROP_RENOVATION_GENIAL, "1");
        }
    }

    /**
     * Claims the dump under the monitor, so only the first call starts a thread; later calls
     * return even after that dump has finished. applyRenovation decides whether the dump thread
     * runs recovery at the end.
     */
    public synchronized void startAsyncDumpIfNeed(boolean applyRenovation) {
        if (mDumpState != DUMP_STATE_NONE) {
            return;
        }

        mDumpState = DUMP_STATE_DUMPING;
        new Thread("SurfaceControlImpl") {

            public void run() {
                // The three steps share one try block, so an exception in one skips the steps
                // after it; the event is still reported afterwards.
                try {
                    ensureDumpDirs();
                    dumpSurfaceFlinger();
                    dumpHprof();
                } catch (Exception e) {
                    Slog.d(TAG, "Dump failed: " + e);
                }
                reportLayersLeakEvent();
                // This must happen before recovery: applyGenialRenovation calls
                // ensureDumpFinished, which would otherwise wait out its full timeout on this
                // thread's own dump.
                synchronized (SurfaceControlImpl.this) {
                    mDumpState = DUMP_STATE_FINISHED;
                    SurfaceControlImpl.this.notifyAll();
                }

                if (applyRenovation) {
                    applyGenialRenovation();
                }
            }
        }.start();
    }

    public void applyGenialRenovation() {
        final boolean restartSystemUi =
                SystemProperties.getBoolean(PROP_RENOVATION_GENIAL, false);
        if (!restartSystemUi) {
            return;
        }

        // Wait for a pending dump to finish before killing processes.
        ensureDumpFinished();
        // Reserves a slot atomically. With the default limit of 1, the first caller moves the
        // counter from 0 to 1 and goes on; every later caller sees 1 >= 1 and returns.
        int count;
        do {
            count = mRenovationFailCount.get();
            if (count >= MAX_RENOVATION_FAILURE_COUNT) {
                return;
            }
        } while (!mRenovationFailCount.compareAndSet(count, count + 1));
        // A failure while killing processes is swallowed, so the leak check below still runs.
        try {
            killSystemUIAndHome();

            Slog.d(TAG, "Killing background processes");
            ActivityManager.getService().killAllBackgroundProcesses();
        } catch (Exception e) {
            // Ignore
        }

        // Collect, run pending finalizers, then collect again, so objects released by finalization
        // are also reclaimed before the leak check.
        System.gc();
        System.runFinalization();
        System.gc();

        boolean hasLeaks = SurfaceControl.checkLayersLeaked();
        // A second check after 5 seconds gives released layers time to go away before the attempt
        // counts as failed.
        if (hasLeaks) {
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(5));
            hasLeaks = SurfaceControl.checkLayersLeaked();
        }

        // count held the value before the increment, so count + 1 is this attempt's number; the
        // level is raised to REBOOT only when the attempt using the last slot fails on a library
        // test.
        count = count + 1;
        if (hasLeaks) {
            Slog.w(TAG, "Failed to recover from layer leak!, restart times="+count);
            if (count == MAX_RENOVATION_FAILURE_COUNT && ScoutUtils.isLibraryTest()) {
                increaseLeakLevel(true);
            }
        } else {
            Slog.i(TAG, "We might have recovered from layer leak!");
        }
    }

    /**
     * Looks up each package's uid for the current user and asks the activity manager to kill that
     * process; a RemoteException aborts the remaining kills and goes to the caller.
     */
    public void killSystemUIAndHome() throws RemoteException {
        Slog.i(TAG, "layers leak occured, trying to kill systemui and miui.home for recover");
        int userId = ActivityManager.getService().getCurrentUserId();
        IPackageManager pm = AppGlobals.getPackageManager();

        int systemuiId = pm.getPackageUid(SYSTEM_UI_PKG_NAME, 268435456L, userId);
        ActivityManager.getService().killApplicationProcess(SYSTEM_UI_PKG_NAME, systemuiId);
        int miuihomeId = pm.getPackageUid(MIUI_HOME_PKG_NAME, 268435456L, userId);
        ActivityManager.getService().killApplicationProcess(MIUI_HOME_PKG_NAME, miuihomeId);
    }

    /**
     * Creates directories from the outside in: the parent of the surface dir, the surface dir,
     * then the hprof dir nested inside it.
     */
    private void ensureDumpDirs() {
        File surDir = new File(SURFACE_FILE_DIR);
        File parentDir = surDir.getParentFile();
        ScoutUtils.ensureDumpDir(parentDir.getAbsolutePath());

        ScoutUtils.ensureDumpDir(surDir.getAbsolutePath());
        ScoutUtils.ensureDumpDir(HPROF_FILE_DIR);
    }

    // Wait up to 5 minutes for a dump to finish.
    public synchronized void ensureDumpFinished() {
        if (!ActivityThread.isSystem()) {
            return;
        }
        // wait releases the monitor, so the dump thread can enter its synchronized block, set
        // FINISHED and notify. Each pass is at most one 1-second wait, so 300 passes set the
        // limit, and an interrupted wait still uses up a pass.
        int max = 300;
        while ((max-- > 0) && (mDumpState == DUMP_STATE_DUMPING)) {
            try {
                wait(TimeUnit.SECONDS.toMillis(1));
            } catch (InterruptedException e) {
                // Ignore
            }
        }
        // Still DUMPING here means the limit ran out; the caller goes on anyway, so recovery can
        // overlap a running dump.
        if (mDumpState == DUMP_STATE_DUMPING) {
            Slog.w(TAG, "Previous dump timeout");
        }
    }

    /**
     * Prunes old zips, then asks the daemon for one zip of the listed outputs in the surface dir.
     * The name is the prefix, this pid and a millisecond timestamp; pid 1234 gives
     * layers_leak_1234_ followed by the formatted time.
     */
    private void dumpSurfaceFlinger() {
        ScoutUtils.removeHistoricalDumps(SURFACE_FILE_DIR, ".zip", MAX_DUMPS);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        String dateStr = dateFormat.format(new Date());
        // Each addActionAndParam call puts a command and its argument string at the same index of
        // two parallel lists.
        final Action action = new Action();
        action.addActionAndParam("dumpsys", "SurfaceFlinger");
        action.addActionAndParam("dumpsys", "activity");
        action.addActionAndParam("dumpsys", "window");
        action.addActionAndParam("dumpsys", "display");
        action.addActionAndParam("dumpsys", "meminfo");
        action.addActionAndParam("dumpsys", "gfxinfo system");
        action.addActionAndParam("dumpsys", "gfxinfo com.android.systemui");
        action.addActionAndParam("dumpsys", "gfxinfo com.miui.home");
        action.addActionAndParam("dumpsys", "gfxinfo com.miui.miwallpaper");
        action.addActionAndParam("logcat", "-b main,system,crash,events -d");
        String fileName = FILE_DUMP_PREFIX + android.os.Process.myPid() +
                      "_" + dateStr;
        String where = SURFACE_FILE_DIR + File.separator;
        Slog.i(TAG, "dumpSurfaceFlinger: " + where);
        captureLog(LAYER_LEAK, fileName, action, true, 1, false, where);
    }

    /**
     * Checks the daemon, then type and headline, then the target dir; each failure, including a
     * failed binder call, is only logged, so callers cannot tell whether a capture happened.
     */
    private static void captureLog(String type, String headline, Action action, boolean isOnlyZip,
                                   int fullCount, boolean isUploadDropWall, String where) {
        IMQSNative mClient = getmDaemon();
        if (mClient == null) {
            Slog.e(TAG,"CaptureLog no mqsasd!");
            return;
        }
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(headline)) {
            Slog.e(TAG,"CaptureLog type or headline is null!");
            return;
        }
        if (where == null) {
            Slog.d(TAG,"CaptureLog where is null!");
            return;
        }
        try {
            mClient.captureLog(type, headline, action.actions, action.params, isOnlyZip,
                    fullCount, isUploadDropWall, where, action.includeFiles, false);
            Slog.d(TAG,"CaptureLog success.");
        } catch (Exception e) {
            Slog.e(TAG,"CaptureLog failed!", e);
        }
    }

    /**
     * Prunes old hprof files, then writes one dump through OOMEventManager named with this pid and
     * one for each of two UI packages. All names share one timestamp, taken once and to the
     * second, so the files of one run sort together.
     */
    private static void dumpHprof() {
        ScoutUtils.removeHistoricalDumps(HPROF_FILE_DIR, ".hprof", MAX_DUMPS);

        String dumpDateStr = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());

        OOMEventManager.dumpHprof(
                HPROF_FILE_DIR + "/system_sever_" + android.os.Process.myPid()
                        + "_" + dumpDateStr + ".hprof",
                4);

        String pkg = SYSTEM_UI_PKG_NAME;
        File remoteHprof = new File(HPROF_FILE_DIR, pkg + "_" + dumpDateStr + ".hprof");
        dumpRemoteHprof(pkg, remoteHprof);

        pkg = MIUI_HOME_PKG_NAME;
        remoteHprof = new File(HPROF_FILE_DIR, pkg + "_" + dumpDateStr + ".hprof");
        dumpRemoteHprof(pkg, remoteHprof);

    }

    /**
     * Has the activity manager dump the package's heap into a temp file through an opened
     * descriptor, waits up to one minute for the callback to release the latch, and copies the
     * result to outHprof only if it is not empty. The finally block deletes the temp file on every
     * path, including timeouts and exceptions.
     */
    private static void dumpRemoteHprof(String pkg, File outHprof) {
        CountDownLatch latch = new CountDownLatch(1);
        File tmpHprof = new File("/data/data/android/cache/", outHprof.getName());
        int flags = ParcelFileDescriptor.MODE_CREATE |
                ParcelFileDescriptor.MODE_READ_WRITE;
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(tmpHprof, flags);
            boolean status = ActivityManager.getService().dumpHeap(pkg, 0, true, false, false,
                    null, tmpHprof.getAbsolutePath(), pfd, new RemoteCallback((result) -> {
                        latch.countDown();
                    }));
            // A refused request returns without waiting on the latch, but it logs the same timeout
            // message.
            if (!status || !latch.await(1, TimeUnit.MINUTES)) {
                Log.w(TAG, "failed to dump hprof of " + pkg + ": timeout");
                return;
            }
            if (tmpHprof.length() > 0) {
                FileUtils.copy(tmpHprof, outHprof);
                Log.i(TAG, "hprof saved to " + outHprof);
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to dump hprof of " + pkg + ": " + e.getMessage());
        } finally {
            tmpHprof.delete();
        }
    }

    /**
     * Builds the event from the leaked-layer text that SurfaceControl returns; null or empty text
     * becomes an empty string. The whole surface dump directory, with its trailing slash, is
     * attached as an extra file.
     */
    private static void reportLayersLeakEvent() {
        //Build GeneralExceptionEvent
        GeneralExceptionEvent event = new GeneralExceptionEvent();
        event.setType(449);
        event.setPackageName(MQS_SF_PKG_NAME);
        event.setTimeStamp(System.currentTimeMillis());

        String layerStack = SurfaceControl.getLeakedLayers();
        layerStack = TextUtils.isEmpty(layerStack) ? "" : layerStack;
        event.setSummary("layers leak: " + layerStack);
        event.setDetails(layerStack);

        boolean isUploadDropWall = true;
        event.setUpload(isUploadDropWall);

        List<String> files = new ArrayList<>();
        files.add(SURFACE_FILE_DIR+"/");

        event.setExtraFiles(files);
        // Report to MQS
        MQSEventManagerDelegate.getInstance().reportGeneralException(event);
        Slog.i(TAG,"Report layers leak event to MQS!");
    }

    private static IMQSNative getmDaemon() {
        if (mDaemon == null) {
            mDaemon = IMQSNative.Stub.asInterface(ServiceManager.getService(MQSASD));
            if (mDaemon == null) {
                Slog.e(TAG, "mqsasd not available!");
            }
        }
        return mDaemon;
    }

    /**
     * Holds one capture request: commands and params are parallel lists of equal length, plus
     * extra files; captureLog reads the lists directly.
     */
    public static class Action {
        private List<String> actions = new ArrayList<String>();
        private List<String> params = new ArrayList<String>();
        private List<String> includeFiles = new ArrayList<String>();

        @Override
        public String toString() {
            return "Action{" +
                    "actions=" + actions +
                    ", params=" + params +
                    ", includeFiles=" + includeFiles +
                    '}';
        }

        /**
         * A null param becomes an empty string, so both lists keep matching indices.
         */
        public void addActionAndParam(String action, String param) {
            actions.add(action);
            String param_filter = param == null ? "" : param;
            params.add(param_filter);
        }

        /**
         * Null and empty names are dropped.
         */
        public void addIncludeFile(String iFile) {
            if (TextUtils.isEmpty(iFile)) {
                return;
            }
            includeFiles.add(iFile);
        }
        public void addIncludeFiles(List<String> iFileLst) {
            if (iFileLst == null || iFileLst.size() <= 0) {
                return;
            }
            for (String iFile : iFileLst) {
                addIncludeFile(iFile);
            }
        }
        public void clearIncludeFiles() {
            if (includeFiles != null) {
                includeFiles.clear();
            }
        }
    }

    /**
     * True when the name contains the case-sensitive substring RoundCorner; a null name throws
     * NullPointerException.
     */
    public boolean needRoundCornerLog(String scName) {
        if (scName.contains("RoundCorner")) {
            return true;
        } else {
            return false;
        }
    }
}
