/*
 * Watches the Java heap of a system app process after garbage collections and, once usage has
 * stayed above a percentage of the heap limit for enough checks, reports a high-memory event and
 * may write a heap dump. init applies the gating rules and registers a callback with the GcWatcher
 * chain, whose finalizer runs every registered callback after a collection. The callback calls
 * checkJavaHeap, which is throttled, counts positive results in shared static state, and passes
 * control to dumpHprof. dumpHprof asks the MQS event delegate whether to dump, then writes the
 * file on a background thread.
 */
package miui.mqsas.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.FileUtils;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import miui.mqsas.scout.ScoutUtils;
import miui.os.Build;

public class HighMemoryManager {
    public static final String HIGH_MEM_ENABLE = "persist.sys.stability.highmem.enable";
    private static final boolean HIGH_MEM_ENABLE_DEFAULT = true;
    private static final String HIGH_MEM_THRESHOLD = "persist.sys.stability.highmem.threshold";
    /**
     * Percentage of maxMemory that used heap must exceed, read through HIGH_MEM_THRESHOLD.
     */
    private static final int HIGH_MEM_THRESHOLD_DEFAULT = 80;
    private static final String HIGH_MEM_TIMES = "persist.sys.stability.highmem.times";
    /**
     * Number of high readings that must be exceeded before a dump, read through HIGH_MEM_TIMES.
     */
    private static final int HIGH_MEM_TIMES_DEFAULT = 2;
    private static final String HPROF_DIR = "/data/miuilog/stability/hprof/";
    private static final String HPROF_SUFFIX = ".hprof";
    private static final long ONE_SECOND_MILLIS = 1000;
    /**
     * Count of high heap readings. It is never reset, so readings need not be consecutive.
     */
    private static int sHighMemoryTimes;
    /**
     * Set once a dump is started and never cleared, which limits each process to one report.
     */
    private static boolean sDumpHprof;
    /**
     * Starts at 0, so the first check is not throttled unless uptime is under ten seconds.
     */
    private static long lastCheckHeapUptimeMillis = 0;

    // Rearmed on every finalization, so a GC triggers the registered watchers.
    static WeakReference<GcWatcher> sGcWatcher = new WeakReference<>(new GcWatcher());
    /**
     * Callbacks run after each collection. Adding to it and copying it both lock on the list
     * itself.
     */
    static final ArrayList<Runnable> sGcWatchers = new ArrayList<>();
    /**
     * Reused snapshot array. toArray fills it in place when it is large enough and allocates a
     * larger one otherwise.
     */
    static Runnable[] sTmpWatchers = new Runnable[1];

    private HighMemoryManager() {
    }

    /**
     * Returns without registering anything for non-system apps, for international builds, or when
     * the enable property is false. Each call that passes these checks adds one more watcher.
     */
    public static void init(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return;
        }
        if (Build.IS_INTERNATIONAL_BUILD) {
            return;
        }
        if (!SystemProperties.getBoolean(HIGH_MEM_ENABLE, HIGH_MEM_ENABLE_DEFAULT)) {
            return;
        }
        final int threshold = SystemProperties.getInt(HIGH_MEM_TIMES, HIGH_MEM_TIMES_DEFAULT);
        final int resetLimitRate = SystemProperties.getInt(HIGH_MEM_THRESHOLD, HIGH_MEM_THRESHOLD_DEFAULT);

        final String packageName = context.getPackageName();
        final String processName = ai.processName;
        final long versionCode = getVersionCode(ai);
        // Runs on the finalizer thread after a collection clears the current GcWatcher.
        addGcWatcher(() -> {
            if (sDumpHprof) {
                // only dump once for a process
                return;
            }
            String appMemoryStats = checkJavaHeap(resetLimitRate);
            if (appMemoryStats.isEmpty()) {
                return;
            }
            // With the default times of 2, the dump is requested on the third high reading,
            // because the count must be greater than the threshold.
            sHighMemoryTimes++;
            if (sHighMemoryTimes > threshold) {
                dumpHprof(packageName, processName, versionCode, appMemoryStats);
            }
        });
        Log.i("HighMemoryManager", "Start in proc: " + processName);
    }

    /**
     * Creates the directory if it is absent. The result is true only if it exists afterwards and
     * this process can write to it.
     */
    private static boolean directoryWritableAfterMkdirs(File hprofDir) {
        boolean result = hprofDir.exists() || hprofDir.mkdirs();
        if (result) {
            if (hprofDir.canWrite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads longVersionCode by reflection. Any failure yields -1, which then appears in the dump
     * file name.
     */
    private static long getVersionCode(ApplicationInfo ai) {
        try {
            Field field = ApplicationInfo.class.getDeclaredField("longVersionCode");
            return field.getLong(ai);
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Returns a size summary when used heap is above the limit and "" otherwise. An empty result
     * is not counted as a high reading.
     */
    private static String checkJavaHeap(int resetLimitRate) {
        final long now = SystemClock.uptimeMillis();
        // At most one real check every ten seconds. Throttled calls return "" and do not update
        // the timestamp.
        if (now - lastCheckHeapUptimeMillis < ONE_SECOND_MILLIS * 10) {
            return "";
        }
        lastCheckHeapUptimeMillis = now;

        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long dalvikUsed = totalMemory - freeMemory;
        Log.d("HighMemoryManager", "Java mem used: " + dalvikUsed + ", max: " + maxMemory);
        String summary = "";
        // Example: maxMemory 536870912 with rate 80 gives 5368709 * 80 = 429496720 bytes, so heap
        // use above that limit is reported as high.
        if (dalvikUsed > maxMemory / 100 * resetLimitRate) {
            summary = "Java Memory used=" + (dalvikUsed / 1024 / 1024) + "M max=" +
                (maxMemory / 1024 / 1024) + "M";
        }
        return summary;
    }

    /**
     * Example: package com.app with process com.app:remote and version 12 gives
     * com.app_remote_12.hprof. An empty process name falls back to the package name.
     */
    private static String getHprofFileName(String packageName, String processName,
        long versionCode) {
        if (TextUtils.isEmpty(processName) || processName.equals(packageName)) {
            return packageName + "_" + versionCode + HPROF_SUFFIX;
        }
        return processName.replace(':', '_') + "_" +versionCode +HPROF_SUFFIX;
    }

    private static void dumpHprof(final String packageName, final String processName,
        final long versionCode, final String appMemoryStats) {
        if (sDumpHprof) {
            // already dump hprof
            return;
        }
        // Set before the thread starts, so later triggers return even if the report or the dump
        // fails.
        sDumpHprof = true;

        final String reportSummary = appMemoryStats;
        // The report and the dump run off the finalizer thread, so other finalizers are not held
        // up.
        new Thread(() -> {
            try {
                // Whether to write a dump is decided by the result of the event report.
                boolean dumpHprof = MQSEventManagerDelegate.getInstance().reportHighMemoryEvent(
                        packageName, processName, versionCode, reportSummary);
                Log.d("HighMemoryManager", "High mem detected. dumpHprof: " + dumpHprof);
                if (dumpHprof) {
                    // create hprof file
                    if (directoryWritableAfterMkdirs(new File(HPROF_DIR))) {
                        File hprofFile = new File(HPROF_DIR,
                                getHprofFileName(packageName, processName, versionCode));
                        // dumpHprofData is looked up and called by reflection. Any exception here,
                        // including a missing method, is only logged.
                        Class<?> clazz = Class.forName("dalvik.system.VMDebug");
                        Method dumpHprofDataMethod = clazz.getDeclaredMethod
                                ("dumpHprofData", String.class, Boolean.TYPE, Boolean.TYPE);
                        dumpHprofDataMethod.invoke(null, hprofFile.getAbsolutePath(),
                            true, !ScoutUtils.isLibraryTest());
                        // Octal 644: the owner can read and write, everyone else can only read.
                        FileUtils.setPermissions(hprofFile, 00644, -1, -1); // 644
                    }
                }
            } catch (Exception e) {
                Log.e("HighMemoryManager", "dumpHprof", e);
            }
        }).start();
    }

    /**
     * Reachable only through the weak reference, so the next collection finalizes it. Its
     * finalizer runs the callbacks and installs a fresh instance, keeping the chain going.
     */
    static final class GcWatcher {
        @Override
        protected void finalize() throws Throwable {
            synchronized (sGcWatchers) {
                // When the list is shorter than the reused array, toArray puts a null after the
                // last element. The loop below skips nulls for that reason. Callbacks run outside
                // the lock.
                sTmpWatchers = sGcWatchers.toArray(sTmpWatchers);
            }
            for (int i = 0; i < sTmpWatchers.length; i++) {
                if (sTmpWatchers[i] != null) {
                    sTmpWatchers[i].run();
                }
            }

            // roll over
            sGcWatcher = new WeakReference<>(new GcWatcher());
        }
    }
    /**
     * Callbacks are never removed. Each one runs after every later collection that clears the
     * current watcher.
     */
    public static void addGcWatcher(Runnable watcher) {
        synchronized (sGcWatchers) {
            sGcWatchers.add(watcher);
        }
    }
}
