/*
 * Watches the Java heap of the current process and, once usage stays above a limit for several
 * accepted checks in a row, dumps a cropped heap profile and reports a pre-leak event. init pulls
 * the limit and a usage-to-delay table from the resource monitor service, then registers a GC
 * watcher. Each GC, each notifyUsedSize call and each self-scheduled delay posts doCheckJavaHeap
 * to the background handler. That method rate-limits, compares, counts and schedules the next
 * check. Once a dump starts, mDumpHprof stays set and every later check returns at once.
 */
package miui.stability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Pair;

import com.android.internal.os.BackgroundThread;
import com.android.internal.os.BinderInternal;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

import miui.mqsas.sdk.LogUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.util.FileUtils;
import miui.util.StabilityUtils;

/**
 * Enum singleton: INSTANCE holds the per-process state, while the byte threshold and the interval
 * table are static.
 */
public enum JavaheapMonitor {
    INSTANCE;

    public static final int THRESHOLD_RATIO_BASE = 100;
    private static final String TAG = JavaheapMonitor.class.getSimpleName();
    private static final int HIGH_MEM_TIMES_DEFAULT = 3;
    private static final String HIGH_MEM_TIMES = "persist.sys.resleak.javaheap.times";
    private static final long MB = 1024 * 1024;
    private static final long KB = 1024;
    // internal check interval
    private static final long CHECK_INTERVAL_MS =
            SystemProperties.getLong("debug.rms.javaheap.check_interval", 10000L);
    // call java gc interval
    private static final long JAVA_GC_INTERVAL_MS = 300000;
    /**
     * Absolute byte limit shared by all checks, where 0 means unset. doCheckJavaHeap replaces it
     * with the percentage cap whenever it is 0 or above that cap, so after the first check it
     * never exceeds the cap.
     */
    private static long sThreshold = 0L;
    /**
     * Uptime of the last check that passed the rate limit; checks closer than CHECK_INTERVAL_MS to
     * it are dropped.
     */
    private long mLastCheckHeapUptimeMillis = 0;
    /**
     * Consecutive checks above the limit; the first check at or below the limit resets it to 0.
     */
    private int mHighMemoryTimes = 0;
    /**
     * Pairs of usage ratio and next-check delay in ms. They must stay ascending by ratio because
     * calcNextCheckDelay scans from the end; a delay of 0 means no self-scheduled check.
     */
    private static Pair<Float, Long>[] sReportIntervals = new Pair[]{
            // <ratio, interval>
            new Pair<>(0f, 0L),
            new Pair<>(0.4f, 30_000L),
            new Pair<>(0.6f, 10_000L)
    };
    /**
     * Set once a dump starts and never cleared, which stops all further checks in this process.
     */
    private boolean mDumpHprof = false;
    private boolean mIsSystem;
    private String mPkgName;
    private String mProcName = Process.myProcessName();
    private long mVersionCode;
    private IResMonitorService mResMonitorService;
    private long mLastGcMillis = 0;
    /**
     * Percent of the max heap used as the cap on sThreshold, clamped to 0..100; the default of 100
     * makes the cap the whole max heap.
     */
    private int mPercentThreshold = THRESHOLD_RATIO_BASE;

    /**
     * A null context marks system_server. Any failure talking to the service is logged and the
     * defaults stay in place, but watching still starts.
     */
    public void init(Context context, IResMonitorService resMonitorService) {
        mIsSystem = context == null;
        mResMonitorService = resMonitorService;
        try {
            long maxMem = Runtime.getRuntime().maxMemory();
            long[] result = resMonitorService.getJavaHeapLeakThreshold(mProcName);
            // result[0] selects the threshold kind and result[1] holds its value; a shorter array
            // throws and lands in the catch below.
            long type = result[0];
            long threshold = result[1];
            // type 0: threshold is a percentage of the max heap, otherwise an absolute size
            if (type == 0L) {
                int ratio;
                try {
                    // A value that does not fit in an int becomes -1, which leaves
                    // mPercentThreshold unchanged, as does a real -1. Values in range are clamped,
                    // so 150 becomes 100 and -5 becomes 0.
                    ratio = Math.toIntExact(threshold);
                } catch (ArithmeticException e) {
                    Log.e(TAG, "Failed to narrow long to int, invalid ratio!" + threshold);
                    ratio = -1;
                }
                if (ratio != -1) {
                    mPercentThreshold = Math.min(Math.max(ratio, 0), THRESHOLD_RATIO_BASE);
                    Log.i(TAG, "Java heap leak ratio threshold from RMS: " + mPercentThreshold +
                            "%, Max: " + maxMem / MB + "M, Process name: " + mProcName);
                }
            } else {
                // An absolute size is still lowered to the percentage cap at the first check.
                sThreshold = threshold;
                Log.i(TAG, "Java heap leak abs threshold from RMS: " + sThreshold / MB +
                        "M, Max: " + maxMem / MB + "M, Process name: " + mProcName);
            }
            List<CheckInterval> reportIntervals = new ArrayList<CheckInterval>();
            // The table is replaced only when the service reports success with at least one entry;
            // otherwise the built-in table stays.
            if (resMonitorService.fillJavaHeapLoopIntervals(reportIntervals) && reportIntervals.size() > 0) {
                sReportIntervals = new Pair[reportIntervals.size()];
                for (int i = 0; i < reportIntervals.size(); i++) {
                    CheckInterval interval = reportIntervals.get(i);
                    sReportIntervals[i] = new Pair<>(interval.ratio, interval.intervalMs);
                }
                Log.i(TAG, "Java heap loop intervals: (Count: " + sReportIntervals.length + ")");
                for (int i = 0; i < sReportIntervals.length; i++) {
                    Log.i(TAG, i + ": " + sReportIntervals[i].first + ", " + sReportIntervals[i].second / 1000 + "s");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get java heap threshold from server", e);
        }
        if (mIsSystem) {
            mPkgName = "system_server";
            mVersionCode = 0;
            startWatching();
        } else {
            initForAppProc(context);
        }
    }

    /**
     * Returns at once for system_server, whose package name init already set. For apps, the
     * version code is read by reflection before watching starts.
     */
    public void initForAppProc(Context context) {
        if (mIsSystem) {
            return;
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        mPkgName = context.getPackageName();
        mVersionCode = StabilityUtils.getVersionCodeByReflect(appInfo);
        startWatching();
    }

    private void startWatching() {
        Log.i(TAG, "Java heap monitor start in proc: " + mProcName);
        // The watcher runs after each GC, and checkJavaHeap only posts the real work, so the check
        // runs on the background thread rather than inside the watcher callback.
        BinderInternal.addGcWatcher(this::checkJavaHeap);
    }

    private int getPercentThreshold() {
        return mPercentThreshold;
    }

    private static boolean setThreshold(long size) {
        sThreshold = size;
        Log.i(TAG, "set threshold success, threshold is:" + (sThreshold / MB) + "M");
        return true;
    }

    /**
     * resNum is a byte count that replaces totalMemory minus freeMemory for the limit test; the
     * delay calculation still uses the runtime figures.
     */
    public void notifyUsedSize(final long resNum) {
        BackgroundThread.getHandler().post(() -> doCheckJavaHeap(resNum));
    }

    private void checkJavaHeap() {
        // -1 tells doCheckJavaHeap to measure usage from the runtime.
        BackgroundThread.getHandler().post(() -> doCheckJavaHeap(-1));
    }

    private void doCheckJavaHeap(final long usedSize) {
        if (mDumpHprof) {
            return;
        }
        long current = SystemClock.uptimeMillis();
        // GC callbacks, notifyUsedSize and delayed reposts can arrive close together; any that
        // come within CHECK_INTERVAL_MS of the last accepted check are dropped.
        if (current - mLastCheckHeapUptimeMillis < CHECK_INTERVAL_MS) {
            return;
        }
        mLastCheckHeapUptimeMillis = current;
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        long used = usedSize >= 0 ? usedSize : (total - free);
        String summary = "Java heap used=" + used / MB + "M max=" + max / MB + "M, proc: " + mProcName;
        Log.d(TAG, summary);

        int percentThreshold = getPercentThreshold();
        // Example: max 512M at 80% gives (536870912 / 100) * 80 = 429496720 bytes, about 409M.
        if (sThreshold == 0 || sThreshold > ((max / THRESHOLD_RATIO_BASE) * percentThreshold)) {
            sThreshold = (max / THRESHOLD_RATIO_BASE) * percentThreshold;
        }
        if (used > sThreshold) {
            // The required count is read from a system property on every over-limit check. With
            // the default of 3, the third consecutive over-limit check triggers the dump.
            int threshold = SystemProperties.getInt(HIGH_MEM_TIMES, HIGH_MEM_TIMES_DEFAULT);
            mHighMemoryTimes++;
            if (mHighMemoryTimes >= threshold) {
                // Without a package name the dump is skipped and no next check is queued here; the
                // counter stays high, so the next accepted GC-triggered check retries.
                if (mPkgName == null) {
                    Log.w(TAG, "Package name not initialized for process: " + mProcName);
                    return;
                }
                Log.e(TAG, "Java heap preleak in process: " + mProcName +
                        ". summary: " + summary + ", threshold:" + (sThreshold / MB) + "M.");
                dumpHprof(summary);
                // After a dump no further delayed check is queued.
                return;
            }
        } else {
            mHighMemoryTimes = 0;
        }
        // A delay of 0 from the table schedules nothing, leaving the GC watcher and notifyUsedSize
        // as the only triggers.
        long interval = calcNextCheckDelay(free, total, max);
        Log.v(TAG, "Check java heap usage finished! Next check delay: " + interval);
        if (interval > 0) {
            BackgroundThread.getHandler().postDelayed(this::checkJavaHeap, interval);
            // In the highest usage band, at most one concurrent GC is requested per
            // JAVA_GC_INTERVAL_MS (5 minutes). The band is matched by its delay value, so a lower
            // band with the same delay also triggers it.
            if ((interval == sReportIntervals[sReportIntervals.length - 1].second) &&
                    current - mLastGcMillis > JAVA_GC_INTERVAL_MS) {
                String reason = "Java heap memory threshold is about to be exceeded";
                // run Concurrent GC
                Log.d(TAG, "run Gc,reason is: " + reason);
                mLastGcMillis = current;
                VMRuntime.getRuntime().requestConcurrentGC();
            }
        }
    }

    private long calcNextCheckDelay(long free, long total, long max) {
        long used = total - free;
        // Adding 1 keeps the divisor nonzero. With the defaults, usage 0.5 matches the 0.4 entry
        // and returns 30000, 0.7 returns 10000, and 0.3 falls to the 0 entry and returns 0.
        float usage = used / (Math.abs(max) + 1f);
        for (int i = sReportIntervals.length - 1; i >= 0; --i) {
            if (usage > sReportIntervals[i].first) {
                return sReportIntervals[i].second;
            }
        }
        // Reached only when usage is not above the first ratio, such as usage 0 with the default 0
        // entry.
        return sReportIntervals[0].second;
    }

    private void dumpHprof(String summary) {
        if (mDumpHprof) {
            return;
        }
        // Set before the thread starts, so checks already queued return at the top of
        // doCheckJavaHeap.
        mDumpHprof = true;
        new Thread(() -> {
            if (!FileUtils.ensureDirExistAndWritable("/data/miuilog/stability/hprof")) {
                Log.e(TAG, "Dump hprof failed. Dir not writable: /data/miuilog/stability/hprof");
                // If the directory is not writable, the leak is reported through the resource
                // monitor service without a profile.
                reportLeakToSystemServer(summary);
                return;
            }
            int myPid = Process.myPid();
            String path = "/data/miuilog/stability/hprof";
            String fileName = LogUtils.getHprofFileName(myPid, mPkgName, mProcName, mVersionCode);
            Bundle bundle = new Bundle();
            // The event is sent whether or not the dump succeeds; the file path goes into the
            // bundle only on success.
            if (StabilityUtils.dumpCroppedHprof(path, fileName)) {
                bundle.putString("HprofFile", path + "/" + fileName);
            }
            MQSEventManagerDelegate.getInstance().reportResourcePreleakEvent(426,
                    myPid, mProcName, mPkgName, mVersionCode, summary, bundle);
        }).start();
    }

    private void reportLeakToSystemServer(String summary) {
        // Runs on the dump thread; a failing service call is only logged.
        try {
            int myPid = Process.myPid();
            mResMonitorService.reportJavaHeapLeak(myPid, mProcName, mPkgName, mVersionCode, summary);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report java heap leak to system server", e);
        }
    }
}
