/*
 * Holds system-pressure-control tuning values, nearly all read from "persist.sys.spc." properties
 * once at class initialization and falling back to the defaults shown. Fields declared final
 * cannot change after startup. The non-final ones (the process-cleaner switch, the memory limits,
 * the clean interval and the package check interval) can be reassigned at runtime by other code.
 * Suffixes give the units: NS, MS and KB.
 */
package android.os.spc;

import android.os.SystemProperties;

public class PressureStateSettings {

    public static final String TAG = "SystemPressureControl";

    public static final boolean DEBUG_ALL = SystemProperties.getBoolean("debug.sys.spc",
            false);

    private static final String PROPERTY_PREFIX = "persist.sys.spc.";

    /**
     * The property is in seconds. The first two multiplications are int arithmetic, so values up
     * to 2147 keep the product in range before the final long multiply. Example: the default 5
     * gives 5,000,000,000 ns.
     */
    public static final long MEM_PRESSURE_WINDOW_NS =
            SystemProperties.getInt(PROPERTY_PREFIX + "window", 5) * 1000 * 1000 * 1000L;

    public static boolean PROCESS_CLEANER_ENABLED =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "enabled", false);

    /**
     * The default is 50 × 1024 = 51,200 KB.
     */
    public static long PROC_CLEAN_PSS_KB =
            SystemProperties.getLong(PROPERTY_PREFIX + "cleanpss", 50 * 1024L);

    public static long PROC_CLEAN_MIN_INTERVAL_MS =
            SystemProperties.getLong(PROPERTY_PREFIX + "min.interval", 200L);

    /**
     * The default is 2560 × 1024 = 2,621,440 KB.
     */
    public static long PROC_COMMON_USED_PSS_LIMIT_KB =
            SystemProperties.getLong(PROPERTY_PREFIX + "memthreshold.app.common_used", 2560L * 1024L);

    /**
     * The default is 30 × 1024 = 30,720 KB.
     */
    public static long PROC_COMMON_USED_SWAPPSS_LIMIT_KB =
            SystemProperties.getLong(PROPERTY_PREFIX + "memthreshold.app.swappss.compact", 30L * 1024L);

    /**
     * This reads the same property key as PROC_COMMON_USED_PSS_LIMIT_KB, so an explicit setting
     * gives both fields the same value. Only the defaults differ: 3,145,728 KB here against
     * 2,621,440 KB.
     */
    public static long PROC_MEM_EXCEPTION_PSS_LIMIT_KB =
            SystemProperties.getLong(PROPERTY_PREFIX + "memthreshold.app.common_used", 3072L * 1024L);

    public static final boolean PROC_CPU_EXCEPTION_ENABLE =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "cpuexception.enable", true);

    public static final int PROC_CPU_EXCEPTION_THRESHOLD =
            SystemProperties.getInt(PROPERTY_PREFIX + "cpuexception.threshold", 80);

    public static final boolean ONLY_KILL_ONE_PKG =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "only_kill_one_pkg", true);

    /**
     * A single string property, taken as it stands and not split here.
     */
    public static final String WHITE_LIST_PKG =
            SystemProperties.get(PROPERTY_PREFIX + "whitepkg", "com.phonetest.application");

    public static final boolean PROCESS_RESTART_INTERCEPT_ENABLE =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "proc_restart_enable", false);

    public static final int SCREEN_OFF_PROCESS_ACTIVE_THRESHOLD =
            SystemProperties.getInt(PROPERTY_PREFIX + "active_threshold", 6);

    public static final int SCREEN_OFF_PROCESS_ACTIVE_MIX_THRESHOLD =
            SystemProperties.getInt(PROPERTY_PREFIX + "active_mix_threshold", 2);

    public static final int PREVIOUS_PROTECT_CRITICAL_COUNT =
            SystemProperties.getInt(PROPERTY_PREFIX + "protect.critical.count", 2);

    public static final int PREVIOUS_FORCE_PROTECT_COUNT =
            SystemProperties.getInt(PROPERTY_PREFIX + "protect.previous.count", 2);

    public static final int PROTECT_RECENT_SYSTEM_APP_COUNT =
            SystemProperties.getInt(PROPERTY_PREFIX + "protect.recent.sys.app.count", 5);

    public static final int PROTECT_RECENT_APP_COUNT =
            SystemProperties.getInt(PROPERTY_PREFIX + "protect.recent.app.count", 5);

    /**
     * The default is 60 × 60 × 1000 = 3,600,000 ms, one hour, held in an int.
     */
    public static final int RECENT_SP_APP_PROTECT_TIME =
            SystemProperties.getInt(PROPERTY_PREFIX + "recent.sp.app.protect.time", 60 * 60 * 1000);

    public static final boolean PROCESS_TRACKER_ENABLE =
           SystemProperties.getBoolean(PROPERTY_PREFIX + "process.tracker.enable", false);

    /**
     * The default is -1 when the property is unset.
     */
    public static long PKG_REGULAR_CHECK_INTERVAL =
            SystemProperties.getLong(PROPERTY_PREFIX + "pkg.regular.check.interval", -1L);
}
