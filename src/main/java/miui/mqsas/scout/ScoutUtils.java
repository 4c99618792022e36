/*
 * Helpers for the stability scout. Each call classifies the build from system properties (library
 * test, unreleased or commercial), and that class decides the hprof dump limits, the age threshold
 * for old dumps and the permissions on dump directories. Java exception events are checked for
 * OutOfMemoryError and for binder failures. When a binder failure comes from a listed process, its
 * kernel binder transaction log is copied to the system log and the process receives signal 3. The
 * static boolean flags are read once, when the class is initialized, while the is* methods read
 * the properties again on every call.
 */
package miui.mqsas.scout;

import android.os.FileUtils;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Slog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import miui.mqsas.sdk.event.JavaExceptionEvent;
import miui.os.Build;

public class ScoutUtils {
    private static final String TAG = "ScoutUtils";
    public static final String MIUI_MEM_TAG = "MIUIScout Memory";
    public static final String MIUI_JE_TAG = "MIUIScout JE";
    public static final String MIUI_NE_TAG = "MIUIScout NE";
    public static final String MIUI_WDT_TAG = "MIUIScout Watchdog";
    public static final String MIUI_ANR_TAG = "MIUIScout ANR";
    public static final String MIUI_SYS_TAG = "MIUIScout System";
    public static final String MIUI_APP_TAG = "MIUIScout App";
    public static final String MIUI_WINDOW_LEAK_TAG = "MIUIScout WindowLeak";
    public static final String MIUI_ACTIVITY_LEAK_TAG = "MIUIScout ActivityLeak";

    public static final int SIGNAL_QUIT = 3;

    public static final int MAX_HPROF_COUNT = 2;
    public static final int MIN_HPORF_COUNT = 1;
    public static final int MAX_SYSTEM_HPROF_COUNT = 2;
    public static final int MIN_SYSTEM_HPORF_COUNT = 1;
    public static final int MAX_APP_HPROF_COUNT = 3;
    public static final int MIN_APP_HPORF_COUNT = 1;

    public static final String PROPERTIES_MTBF_COREDUMP = "persist.reboot.coredump";
    /**
     * This value is read only once, at class initialization, so later changes to the property are
     * not seen here. isMtbfTest reads the same property again on each call.
     */
    public static final boolean REBOOT_COREDUMP = SystemProperties.getBoolean(PROPERTIES_MTBF_COREDUMP, false);
    public static final String PROPERTIES_MTBF_MIUI_TEST = "ro.miui.mtbftest";
    public static final boolean MTBF_MIUI_TEST = (SystemProperties.getInt(PROPERTIES_MTBF_MIUI_TEST, 0) == 1);
    public static final String PROPERTIES_SCOUT_BINDER_GKI = "persist.sys.scout_binder_gki";
    public static final boolean SCOUT_BINDER_GKI = SystemProperties.getBoolean(PROPERTIES_SCOUT_BINDER_GKI, false);
    public static final String BINDER_FS_PATH_GKI = "/dev/binderfs/binder_logs/proc/";
    public static final String BINDER_FS_PATH_MIUI = "/dev/binderfs/binder_logs/proc_transaction/";
    public static final String DEBUG_FS_PATH_MIUI = "/sys/kernel/debug/binder/proc_transaction/";

    public static final String PROPERTIES_OMNI_TEST = "persist.omni.test";
    public static final String PROPERTIES_MTBF_TEST = "persist.mtbf.test";
    public static final String PROPERTIES_APP_MTBF_TEST = "persist.sys.debug.app.mtbf_test";
    public static final String PROPERTIES_MI_DEVELOPMENT = "ro.mi.development";
    public static final String PROPERTIES_INTERNAL_TRIAL_USER = "persist.sys.internal_trial_user";
    //for debuggable
    public static final String PROPERTIES_DUMPHROF_PROC = "sys.debug.dump.hprof";
    public static final String PROPERTIES_DEBUG_HPROF_ENABLE = "persist.sys.debug.hprof.enable";
    public static final String PROPERTIES_DEBUG_HPROF_PROGRAM = "persist.sys.debug.hprof.program";
    public static final String PROPERTIES_DEBUG_HPROF_FILEPATH = "persist.sys.debug.hprof.filepath";
    //clip
    public static final String PROPERTIES_CLIPDATA_PROC = "persist.sys.debug.app.clipdata";
    public static final boolean ENABLED_SCOUT = SystemProperties.getBoolean("persist.sys.stability.scout.enable", false);
    public static final boolean ENABLED_CEHCK_FROZEN = SystemProperties.getBoolean("persist.sys.stability.scout.check_frozen", false);

    public static final boolean ENABLED_LT_SCOUT =
            SystemProperties.getBoolean("persist.sys.stability.litescout.enable", false);

    public static final String PACKAGESNAME_DRARIRO = "com.drariro.service";
    /**
     * OOM classes and process names are matched by exact equality, but the binder messages below
     * are matched as substrings.
     */
    private static final String[] INTERESTED_CLASS = {"java.lang.OutOfMemoryError"};
    private static final String[] mImportantProcesses = {"com.android.systemui", "com.android.development"};
    private static final String[] INTERESTED_BINDER_EXCEPTION_MSG = {"can't deliver broadcast", "When they come for you"};

    public static boolean isOmniTest() {
        return SystemProperties.getInt(PROPERTIES_OMNI_TEST, 0) == 1;
    }

    public static boolean isMtbfTest() {
        // Returns true when either the coredump flag is set or the MTBF property is exactly 1. For
        // example, a value of 2 does not count.
        return SystemProperties.getBoolean(PROPERTIES_MTBF_COREDUMP, false)
                || SystemProperties.getInt(PROPERTIES_MTBF_MIUI_TEST, 0) == 1;
    }

    public static boolean isUatTest() {
        return SystemProperties.getBoolean(PROPERTIES_MTBF_TEST, false) || isOmniTest();
    }

    public static boolean isAppLibraryTest() {
        return SystemProperties.getBoolean(PROPERTIES_APP_MTBF_TEST, false);
    }

    public static boolean isLibraryTest() {
        // isUatTest already includes isOmniTest, so the result is in effect the MTBF test or the
        // UAT test.
        return isMtbfTest() || isOmniTest() || isUatTest();
    }

    public static boolean isUnReleased() {
        return SystemProperties.getBoolean(PROPERTIES_MI_DEVELOPMENT, false)
                || SystemProperties.getBoolean(PROPERTIES_INTERNAL_TRIAL_USER, false);
    }

    public static boolean isCommercial() {
        // A build counts as commercial only when it is neither an unreleased build nor in any test
        // mode.
        return !isUnReleased() && !isLibraryTest();
    }

    public static boolean isInterestedBinderFailProcess(JavaExceptionEvent je) {
        for (String process : mImportantProcesses) {
            // Either the process name or the package name of the event can match a listed entry.
            if (process.equals(je.getProcessName()) || process.equals(je.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    //check if Binder Fail Exception need to track

    public static boolean isInterestedBinderFailEvent(JavaExceptionEvent je) {
        String msg = je.getExceptionMessage();
        // A null or empty message returns false here, before any substring search runs.
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        for (String exceptionMsg : INTERESTED_BINDER_EXCEPTION_MSG) {
            if (msg.contains(exceptionMsg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks three locations in a fixed order: the binderfs proc_transaction path, then debugfs,
     * then the GKI proc path, which is tried only when SCOUT_BINDER_GKI is set. For example, pid
     * 1234 first tries "/dev/binderfs/binder_logs/proc_transaction/1234". When none of the files
     * exists, it logs a warning and returns null.
     */
    public static File getBinderFile(int pid) {
        File fileBinderReader = null;
        File fileBinderDebugfs = new File(DEBUG_FS_PATH_MIUI + String.valueOf(pid));
        File fileBinderLogfs = new File(BINDER_FS_PATH_MIUI + String.valueOf(pid));
        File fileBinderGki = new File(BINDER_FS_PATH_GKI + String.valueOf(pid));
        if (fileBinderLogfs.exists()) {
            fileBinderReader = fileBinderLogfs;
        } else if (fileBinderDebugfs.exists()) {
            fileBinderReader = fileBinderDebugfs;
        } else if (SCOUT_BINDER_GKI && fileBinderGki.exists()) {
            fileBinderReader = fileBinderGki;
        } else {
            Slog.w(TAG, "system_server binder debugfs or binder logfs are not exist");
            return fileBinderReader;
        }
        return fileBinderReader;
    }

    public static void dumpProcBinderInfo(int pid) {
        String binderTransactionInfo;
        File readBinderFile = getBinderFile(pid);
        // With no source file, nothing is logged, not even the start and end markers.
        if (readBinderFile == null) {
            return;
        }
        Slog.w(MIUI_JE_TAG, "Binder Log: Dump pid(" + pid + ") Binder Info Start");
        // Try-with-resources closes the reader. A read failure is printed, and the end marker
        // below is still logged.
        try (BufferedReader BinderReader = new BufferedReader(new FileReader(readBinderFile))) {
            while ((binderTransactionInfo = BinderReader.readLine()) != null) {
                // The filter depends only on the GKI flag, not on which path was chosen. In GKI
                // mode, only lines that contain "MIUI" are logged; otherwise every line is logged.
                if (SCOUT_BINDER_GKI && !binderTransactionInfo.contains("MIUI")) {
                } else {
                    Slog.w(MIUI_JE_TAG, "Binder Log:" + binderTransactionInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Slog.w(MIUI_JE_TAG, "Binder Log: Dump pid(" + pid + ") Binder Info End");
    }

    public static void CheckBinderFailException(JavaExceptionEvent je) {
        try {
            // Both tests must pass, the message match and the process match, before the binder log
            // is dumped and the signal is sent.
            if (isInterestedBinderFailEvent(je)) {
                if (isInterestedBinderFailProcess(je)) {
                    int pid = je.getPid();
                    dumpProcBinderInfo(je.getPid());
                    android.os.Process.sendSignal(pid, SIGNAL_QUIT);
                    // This blocks the calling thread for 2000 ms after the signal is sent. Any
                    // exception along the way is printed and swallowed.
                    SystemClock.sleep(2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getMaxDumpSize() {
        // Library-test or unreleased builds get 2 dumps; any other build gets 1. The app and
        // system variants below work the same way, giving 3 or 1 for apps and 2 or 1 for system.
        return (isLibraryTest() || isUnReleased()) ? MAX_HPROF_COUNT : MIN_HPORF_COUNT;
    }

    public static int getAppMaxDumpSize() {
        return (isLibraryTest() || isUnReleased()) ? MAX_APP_HPROF_COUNT : MIN_APP_HPORF_COUNT;
    }

    public static int getSystemMaxDumpSize() {
        return (isLibraryTest() || isUnReleased()) ? MAX_SYSTEM_HPROF_COUNT : MIN_SYSTEM_HPORF_COUNT;
    }

    /**
     * return whether app enable debug hprof to dump memory usage.
     */
    public static boolean isDebugHprofProc(String packageName) {
        // Both conditions are required: the build must be debuggable and the enable property must
        // be set.
        if (!isDebugHprofEnable()) {
            return false;
        }
        String propName = SystemProperties.get(PROPERTIES_DEBUG_HPROF_PROGRAM, "");
        // This is a substring match, so a property value of "com.foo" also matches
        // "com.foo:remote". An unset property returns false.
        if (TextUtils.isEmpty(propName) || !packageName.contains(propName)) {
            return false;
        }
        return true;
    }

    public static String getHprofFilePath() {
        // Returns an empty string when the property is not set.
        String path = SystemProperties.get(PROPERTIES_DEBUG_HPROF_FILEPATH, "");
        return path;
    }

    public static boolean isDebugHprofEnable() {
        return Build.IS_DEBUGGABLE && SystemProperties.getBoolean(PROPERTIES_DEBUG_HPROF_ENABLE, false);
    }

    public static void removeHistoricalDumps(String dir, final String suffix, int maxDumpHistory) {
        // Zero or a negative limit turns cleanup off entirely.
        if (maxDumpHistory <= 0) {
            return;
        }
        File[] historicalDumps = new File(dir).listFiles(file -> file.getName().endsWith(suffix));
        // listFiles returns null when the directory is missing or cannot be read. Fewer matching
        // files than the limit means nothing is removed.
        if (historicalDumps == null || historicalDumps.length < maxDumpHistory) {
            return;
        }
        try {
            // Sorts newest first. If the comparator throws, for example because a file's time
            // changes during the sort, the array keeps whatever order it has reached and cleanup
            // continues.
            Arrays.sort(historicalDumps, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        } catch (IllegalArgumentException e) {
            Slog.w(TAG, "Comparate file failed! " + e);
        }
        final int EXPIRE_DAYS;
        // Library-test builds use a 7-day age threshold; all others use 3 days.
        if (ScoutUtils.isLibraryTest()) {
            EXPIRE_DAYS = 7;
        } else {
            EXPIRE_DAYS = 3;
        }
        // Walks from the oldest file down to index maxDumpHistory-1 and deletes each file it
        // visits, so the newest maxDumpHistory-1 files remain. For example, with a limit of 2 and
        // 5 files, indices 4 to 1 are deleted and only the newest file is kept.
        for (int i = historicalDumps.length - 1; i >= maxDumpHistory - 1; i--) {
            boolean outdated = (System.currentTimeMillis() - historicalDumps[i].lastModified()
                >= TimeUnit.DAYS.toMillis(EXPIRE_DAYS));
            if (outdated || (i >= maxDumpHistory - 1)) {
                historicalDumps[i].delete();
            }
        }
    }

    public static boolean ensureDumpDir(String path) {
        // This overload always applies the permission update.
        return ensureDumpDir(path, true);
    }

    /**
     * Creates missing parent directories as well. Returns false only when mkdirs fails or, on
     * commercial builds, when the 0755 chmod returns a nonzero errno.
     */
    public static boolean ensureDumpDir(String path, boolean isModPerms) {
        int errno;
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Slog.w(TAG, "Failed to mkdir " + path);
                return false;
            }
        }
        if (ScoutUtils.isLibraryTest() || ScoutUtils.isUnReleased()) {
            // On test or unreleased builds, the directory is opened to 0777 and the result of the
            // call is ignored, even when isModPerms is false.
            FileUtils.setPermissions(dir, 0777, -1, -1);
        } else if (isModPerms) {
            errno = FileUtils.setPermissions(dir, 0755, -1, -1);
            if (errno != 0) {
                Slog.w(TAG, "Failed to update dir perms: path = " + path + ", errno=" + errno);
                return false;
            }
        }
        return true;
    }

    public static boolean isOOMEvent(JavaExceptionEvent event) {
        String eventExceptionClass = event.getExceptionClassName();
        for (String exceptionClass : INTERESTED_CLASS) {
            // The class name must match exactly, so a subclass of OutOfMemoryError is not treated
            // as an OOM event.
            if (exceptionClass.equals(eventExceptionClass)) {
                return true;
            }
        }
        return false;
    }
}
