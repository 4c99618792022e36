/*
 * Builds the file names used for heap dumps and fdtrack dumps under the stability log directories,
 * and finds existing fdtrack dump files for a process by regex through StabilityUtils.searchFile.
 * Every method is static.
 */
package miui.mqsas.sdk;

import android.text.TextUtils;

import java.util.Optional;
import java.util.regex.Pattern;

import miui.util.StabilityUtils;

public class LogUtils {
    public static final String FDTRACK_DIR = "/data/miuilog/stability/fdtrack";
    public static final String HPROF_SUFFIX = ".hprof";
    public static final String HPROF_DIR = "/data/miuilog/stability/hprof";
    public static final String SENTINEL_HPROF_DIR = "/data/miuilog/stability/memleak/sentinel/hprof";

    public static String getHprofFileName(String moduleName, String event, int pid,
        String processName) {
        // Example: module mqs, event oom, pid 42, process app gives mqs_oom_42_app.hprof.
        return moduleName + "_" + event + "_" + pid + "_" + processName + HPROF_SUFFIX;
    }

    /**
     * Same naming as HighMemoryManager: the process name, with ':' replaced by '_', is used only
     * when it differs from the package name.
     */
    public static String getHprofFileName(String packageName, String processName,
        long versionCode) {
        if (TextUtils.isEmpty(processName) || processName.equals(packageName)) {
            return packageName + "_" + versionCode + HPROF_SUFFIX;
        }
        return processName.replace(':', '_') + "_" +versionCode + HPROF_SUFFIX;
    }

    public static String getHprofFileName(int pid, String packageName, String processName,
        long versionCode) {
        if (TextUtils.isEmpty(processName) || processName.equals(packageName)) {
            // Example: pid 7, package com.app, process com.app and version 3 gives
            // p7_com.app_3.hprof.
            return "p" + pid + "_" + packageName + "_" +versionCode + HPROF_SUFFIX;
        }
        return "p" + pid + "_" + processName.replace(':', '_') + "_" +versionCode + HPROF_SUFFIX;
    }

    public static String getHprofFileName(final int pid, String prefix) {
        // The prefix is joined directly to "pid_" with no separator.
        return prefix + "pid_" + pid + HPROF_SUFFIX;
    }

    /**
     * Return the name of the fdtrack dump file.
     *
     * @param pid process id
     */
    public static String getFdtrackDumpFileName(int pid) {
        return "fdtrack_dump_pid_" + pid + ".txt";
    }

    public static Optional<String> searchFdDumpFile(int pid) {
        // Matches names like fdtrack_x_p123_t45.txt for pid 123. The pid is quoted, so it is
        // matched literally.
        Pattern oldPattern = Pattern.compile("fdtrack_.*p" + Pattern.quote(String.valueOf(pid))
                + "_t\\d+.txt");
        return StabilityUtils.searchFile(FDTRACK_DIR, oldPattern);
    }

    public static Optional<String> searchFdDumpFile(int pid, String processName) {
        // The process name is quoted, so a '.' or ':' in it matches only itself, and the pattern
        // is anchored at the end of the name.
        Pattern newPattern = Pattern.compile("fdtrack_.*p" + Pattern.quote(String.valueOf(pid))
                + "_" + Pattern.quote(processName) + "\\.txt$");
        return StabilityUtils.searchFile(FDTRACK_DIR, newPattern);
    }

    private LogUtils() {}

}
