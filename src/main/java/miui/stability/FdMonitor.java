/*
 * Watches how many file descriptors this process uses and escalates through tracking, reporting
 * and aborting as usage crosses three thresholds. The thresholds are derived lazily from the fd
 * rlimit and per-1024 rates read from system properties, one row per process type and one column
 * per stage. init records the process type and may start a polling thread that measures the lowest
 * free descriptor, forces a GC when over the limit, and calls switchFdTrackState with the next
 * stage. Reporting runs on worker threads that dump fdtrack data and a cropped hprof into log
 * directories.
 */
package miui.stability;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemProperties;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Optional;

import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.LogUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.util.FileUtils;
import miui.util.StabilityUtils;

public enum FdMonitor {
    INSTANCE;

    private static final String TAG = FdMonitor.class.getSimpleName();

    /**
     * Used when the native rlimit query returns zero or less; if the native library fails to load,
     * sFdRlimit keeps its zero default instead.
     */
    private static final long DEFAULT_SYS_FD_RLIMIT = 32768L;

    private static final String PROP_FDTRACK_INTERVAL = "persist.debug.fdtrack_interval";
    private static final String PROP_SPAWN_FDTRACK_THREAD = "persist.sys.resleak.spawn_fdtrack_thread";

    /**
     * Row i matches process type ordinal i, and column j matches the tracking stage j used as the
     * threshold type.
     */
    private static final String[][] FDTRACK_THRESHOLD_PROP = new String[][] {
            { "persist.sys.resleak.fd.sys_enable_threshold",
              "persist.sys.resleak.fd.sys_report_threshold",
              "persist.sys.resleak.fd.sys_abort_threshold" },
            { "persist.sys.resleak.fd.app_enable_threshold",
              "persist.sys.resleak.fd.app_report_threshold",
              "persist.sys.resleak.fd.app_abort_threshold" },
            { "persist.sys.resleak.fd.svc_enable_threshold",
              "persist.sys.resleak.fd.svc_report_threshold",
              "persist.sys.resleak.fd.svc_abort_threshold" },
    };
    /**
     * Rates are per 1024 of the fd rlimit: with an rlimit of 32768, the sys report rate 70 gives
     * 32768 / 1024 * 70 = 2240 descriptors.
     */
    private static final int[][] FDTRACK_DEFAULT_THRESHOLD_RATE = new int[][] {
            { 50, 70, 90 },  // sys
            { 110, 130, 150 },  // app
            { 110, 130, 150 },  // svc
    };
    // Lower bound for each threshold type, regardless of the fd rlimit
    private static final long[] FDTRACK_MIN_THRESHOLD = new long[] {
            500, 1000, 40000
    };

    public static final int MAX_FD_DUMP_NUM = 10;

    /**
     * Filled on first use by initThreshold; a zero in [0][0] means the table has not been computed
     * yet.
     */
    private static final long[][] FDTRACK_THESHOLD = new long[ResMonitorStub.PROC_TYPE_NUM][ResMonitorImpl.THRESHOLD_TYPE_NUM];

    private static long sFdRlimit;
    private static String sProcName;
    private static ResMonitorStub.ProcType sProcType;
    /**
     * Current escalation stage: 0 none, 1 tracking, 2 reported, 3 aborted; it also selects the
     * threshold column the polling thread compares against.
     */
    private int mCurrState = 0;
    /**
     * Empty when init was never called or was given a null context, which isSystem reads as a
     * system process.
     */
    private Optional<Context> mAppContext = Optional.empty();

    static {
        try {
            System.loadLibrary("fdmonitor_jni");
            // The queried limit is the base that calculateThresholdByRatio scales.
            long fdLimit = nativeGetFdRlimit();
            Log.i(TAG, "Fd rlimit: " + fdLimit);
            if (fdLimit > 0) {
                sFdRlimit = fdLimit;
            } else {
                sFdRlimit = DEFAULT_SYS_FD_RLIMIT;
            }
        } catch (SecurityException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // The process type stays UNKNOWN until init supplies the real one.
        sProcName = Process.myProcessName();
        sProcType = ResMonitorStub.ProcType.UNKNOWN;
    }

    public void init(Context appContext, ResMonitorStub.ProcType procType) {
        mAppContext = Optional.ofNullable(appContext);
        sProcName = Process.myProcessName();
        sProcType = procType;

        // The polling thread is started only when this property is true, and each init call with
        // the property set starts another thread.
        if (SystemProperties.getBoolean(PROP_SPAWN_FDTRACK_THREAD, false)) {
            spawnFdLeakCheckThread();
        }
    }

    public long getThreshold(int procType, int type) {
        // Out-of-range indices get Long.MAX_VALUE, so a caller comparing a count against the
        // result never crosses it.
        if (procType < 0 || procType >= ResMonitorStub.PROC_TYPE_NUM ||
                type < 0 || type >= ResMonitorImpl.THRESHOLD_TYPE_NUM) {
            Log.w(TAG, "Invalid argument: " + procType + ", " + type);
            return Long.MAX_VALUE;
        }
        // initThreshold raises every entry to at least 500, so after one run this check no longer
        // triggers.
        if (FDTRACK_THESHOLD[0][0] == 0) {
            initThreshold();
        }
        return FDTRACK_THESHOLD[procType][type];
    }

    public void switchFdTrackState(long fdNum, int newState) {
        // Once stage 3 has been reached, every later call logs and returns without acting.
        if (mCurrState > 2) {
            Log.w(TAG, "Fd leak abort should be triggered for proc: " + sProcName);
            return;
        }
        Log.d(TAG, "Switch fdtrack state for proc: " + sProcName + ", type: " + sProcType +
                ". New state: " + newState + ", fd num: " + fdNum);
        switch (newState) {
            case 1:  // track
                enableFdTrack();
                break;
            case 2:  // report
                captureLogsAndReportLeak(fdNum);
                break;
            case 3:  // abort
                nativeTriggerAbort();
                break;
            default:
                break;
        }
        // The stage is stored even for values outside 1 to 3, and the polling thread uses it as
        // the next threshold column.
        mCurrState = newState;
    }

    public void enableFdTrack() {
        boolean suc = nativeEnableFdTrack();
        Log.d(TAG, "Enable fdtrack for proc: " + sProcName + ", suc: " + suc);
    }

    /**
     * Example: pid 1234, proc "p", maxFd 1600, pkg "k", versionCode -1 gives "2nd level Fd leak.
     * proc: p, pid: 1234, max fd: 1600, pkg: k" with no version part, because a negative
     * versionCode is omitted.
     */
    private static String generateSummary(int pid, String procName, long maxFd,
                String pkgName, long versionCode) {
        String summary = "2nd level Fd leak. proc: " + procName + ", pid: " + pid +
                ", max fd: " + maxFd + ", pkg: " + pkgName;
        if (versionCode >= 0) {
            summary += ", version: " + versionCode;
        }
        return summary;
    }

    private void captureLogsAndReportLeak(long fdNum) {
        Log.i(TAG, "Handle fd leak in proc: " + sProcName + ", max fd: " + fdNum);

        // The dump runs on a new thread so the polling thread that triggered the report is not
        // blocked.
        new Thread(() -> {
            String logDir = "/data/miuilog/stability/fdtrack";
            String fdtrackFileName = LogUtils.getFdtrackDumpFileName(Process.myPid());

            String fdtrackAbsPath = "";
            // When the dump fails, an empty path is passed on in place of the fdtrack file.
            if (dumpFdTrack(logDir, fdtrackFileName)) {
                fdtrackAbsPath = logDir + "/" + fdtrackFileName;
            }
            captureHprofAndReport(fdNum, fdtrackAbsPath);
        }).start();
    }

    /**
     * Looks for an fdtrack dump already written for this pid and process name, then captures the
     * hprof on a new thread.
     */
    public void captureHprofAndReport(long fdNum) {
        Optional<String> fdDumpFile = LogUtils.searchFdDumpFile(Process.myPid(),
                Process.myProcessName());
        // A missing dump becomes null, which makes the two-argument overload skip the permission
        // change.
        String fdtrackAbsPath = fdDumpFile.isPresent() ? fdDumpFile.get() : null;
        if (fdtrackAbsPath == null) {
            Log.w(TAG, Process.myPid() + " fdtrack dump not found!");
        }
        // Copied into an effectively final local so the lambda below can capture it.
        String fdtrackPath = fdtrackAbsPath;

        new Thread(() -> {
            captureHprofAndReport(fdNum, fdtrackPath);
        }).start();
    }

    public void captureHprofAndReport(long fdNum, String fdtrackAbsPath) {
        Log.i(TAG, "capture hprof for:" + sProcName);
        String hprofAbsPath = "";
        int pid = Process.myPid();
        String procName = Process.myProcessName();
        String logDir = "/data/miuilog/stability/memleak/sentinel/hprof";
        String hprofFileName = LogUtils.getHprofFileName("sentinel", "fdleak", pid, procName);
        // hprofAbsPath stays empty when the cropped heap dump fails.
        if (StabilityUtils.dumpCroppedHprof(logDir, hprofFileName)) {
            hprofAbsPath = logDir + "/" + hprofFileName;
        }
        if (fdtrackAbsPath != null) {
            // The permission change runs only for a non-null path.
            FileUtils.setPermissions(fdtrackAbsPath, 0644);
        }
    }

    private static boolean dumpFdTrack(String logDir, String fileName) {
        // Returns false without dumping when the log directory cannot be ensured.
        if (!ScoutUtils.ensureDumpDir(logDir)) {
            return false;
        }
        // Older .txt dumps are pruned with MAX_FD_DUMP_NUM as the limit before a new one is
        // written.
        ScoutUtils.removeHistoricalDumps(logDir, ".txt", MAX_FD_DUMP_NUM);
        String absPath = logDir + "/" + fileName;
        if (!nativeDumpFdTrack(absPath)) {
            return false;
        }
        // The result of the final permission change is the method's result, so a dump whose
        // permissions could not be set still reports false.
        return StabilityUtils.setFilePermission(absPath, 0666, -1, -1);
    }

    public static void reportFdLeak(int pid, String procName, String pkgName, long versionCode,
                long maxFd, String fdtrackDumpFile, String hprofFile) {
        // Both file paths travel in the Bundle under fixed keys, while the summary text carries
        // the process details.
        String summary = generateSummary(pid, procName, maxFd, pkgName, versionCode);
        Bundle extra = new Bundle();
        extra.putString("FdtrackDumpFile", fdtrackDumpFile);
        extra.putString("HprofFile", hprofFile);
        MQSEventManagerDelegate.getInstance().reportResourcePreleakEvent(
                432, pid, procName, pkgName, versionCode, summary, extra);
    }

    private boolean isSystem() {
        // True when no application context was given to init.
        return mAppContext.isEmpty();
    }

    private static void initThreshold() {
        for (int i = 0; i < ResMonitorStub.PROC_TYPE_NUM; i++) {
            for (int j = 0; j < ResMonitorImpl.THRESHOLD_TYPE_NUM; j++) {
                // Each rate can be overridden by its property; otherwise the default rate table is
                // used.
                int rate = SystemProperties.getInt(FDTRACK_THRESHOLD_PROP[i][j],
                        FDTRACK_DEFAULT_THRESHOLD_RATE[i][j]);
                long threshold = calculateThresholdByRatio(rate);
                // Capped at the rlimit, then raised to the per-type minimum, so the minimum wins
                // even above the rlimit: app abort 32768 / 1024 * 150 = 4800 becomes 40000.
                FDTRACK_THESHOLD[i][j] = Math.min(threshold, sFdRlimit);
                FDTRACK_THESHOLD[i][j] = Math.max(FDTRACK_THESHOLD[i][j], FDTRACK_MIN_THRESHOLD[j]);
            }
        }
        ResMonitorImpl.printThresholds(0, FDTRACK_THESHOLD, (s) -> Log.i(TAG, s));
    }

    /**
     * Integer division runs first, so an rlimit below 1024 yields 0 for any ratio, which
     * initThreshold then lifts to the per-type minimum.
     */
    public static long calculateThresholdByRatio(long ratio) {
        return sFdRlimit / 1024 * ratio;
    }

    private void spawnFdLeakCheckThread() {
        // The delay between checks defaults to 120000 ms (two minutes).
        long checkInterval = SystemProperties.getLong(PROP_FDTRACK_INTERVAL, 120000);
        new Thread(() -> {
            while (true) {
                // Re-read on every pass, for the current state.
                long threshold = getThreshold(sProcType.ordinal(), mCurrState);
                int maxFd = getMaxFd();
                // Forcing a GC and finalization lets descriptors held by unreachable objects
                // close, so only usage that survives a collection escalates the stage.
                if (maxFd > threshold) {
                    System.gc();
                    System.runFinalization();
                    maxFd = getMaxFd();
                }
                // Called with the next state only when the threshold is still exceeded.
                if (maxFd > threshold) {
                    // Each pass advances at most one stage, so tracking, reporting and abort need
                    // at least three passes over their thresholds.
                    switchFdTrackState(maxFd, mCurrState + 1);
                }
                try {
                    // An interrupt only cuts the current sleep short; the loop keeps running.
                    Thread.sleep(checkInterval);
                } catch (InterruptedException e) {}
            }
        }, "miui-fdtrack-runner").start();
    }

    // The newly opened descriptor is the lowest free one, used as an estimate of the fd count
    private static int getMaxFd() {
        FileDescriptor fd = null;
        try {
            // A descriptor opened with O_CLOEXEC on /dev/null only probes the descriptor table and
            // is closed again in finally.
            fd = Os.open("/dev/null", OsConstants.O_RDONLY | OsConstants.O_CLOEXEC, 0);
            // FileDescriptor has no public getter for its integer value, so the hidden getInt$
            // method is called through reflection.
            return (int) FileDescriptor.class.getMethod("getInt$").invoke(fd);
        } catch (ErrnoException | ReflectiveOperationException ex) {
            Log.e(TAG, "Failed to get maximum fd: " + ex);
            // On failure -1 is returned, which is below every threshold, so the polling loop takes
            // no action.
            return -1;
        } finally {
            if (fd != null) {
                try {
                    // A failure to close is rethrown unchecked, replacing any value returned
                    // above.
                    Os.close(fd);
                } catch (ErrnoException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    void dumpThresholds(PrintWriter pw) {
        getThreshold(0, 0);  // Ensure threshold values are initialized
        ResMonitorImpl.printThresholds(0, FDTRACK_THESHOLD, (s) -> pw.println(s));
    }

    private static native boolean nativeDumpFdTrack(String absPath);
    private static native boolean nativeEnableFdTrack();
    private static native long nativeGetFdRlimit();
    private static native void nativeTriggerAbort();
    static native void nativeLeakMem(int procType, int size);
}
