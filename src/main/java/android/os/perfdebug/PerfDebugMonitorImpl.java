/*
 * Reads system properties that decide whether the performance log monitor is on and which trace
 * catalogs (measure, layout, draw, input, binder, looper) are active, and keeps the results in
 * static flags that every instance and the static getters share. prepareMonitor must run first: it
 * loads the flags, then works out DEBUG_VERSION. dump prints the current state and can reload the
 * flags on request. The timing thresholds are fixed once, at class load, from a separate debug
 * property.
 */
package android.os.perfdebug;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import miui.os.Build;

public class PerfDebugMonitorImpl extends PerfDebugMonitor {

    public static final String TAG = "PerfDebugMonitor";
    public static final String MONITOR_NAME = "PerfMonitor";

    public static final int NORMAL_LOG_CHAR_LENGTH = 256;
    public static final int SMALL_LOG_CHAR_LENGTH = 128;

    /**
     * Read once during class initialization, so every threshold derived from it is fixed for the
     * life of the process; changing the property later does not move them.
     */
    public static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.perfdebug.logturbo3.threshold", false);
    /**
     * Example: with DEBUG false a frame counts as slow at 300 ms; with DEBUG true it counts as
     * slow at 50 ms.
     */
    public static final int THRESHOLD_SLOW_DOFRAME_MS = DEBUG ? 50 : 300;

    public static final int THRESHOLD_INPUT_DISPATCH_MS = DEBUG ? 50 : 300; //ms
    public static final int THRESHOLD_INPUT_PROCESS_MS = DEBUG ? 50 : 200; //ms
    /**
     * In debug mode the looper threshold is 0, so any dispatch duration meets it.
     */
    public static final int THREASHOLD_LOOPER_DISPATCH_MS = DEBUG ? 0 : 50; //ms
    public static final int THREASHOLD_LONG_BINDER_MS = 20; // ms

    /**
     * Looked up by getEventKeyListByID; an event ID with no entry yields null.
     */
    private static final HashMap<Integer, List<String>> perfEventMap = new HashMap<>();

    private static final String PROP_PERFDEBUG_MONITOR_ENABLE = "persist.sys.perfdebug.monitor.enable";
    private static final String PROP_PERFDEBUG_MONITOR_CATALOG_ENABLE = "persist.sys.perfdebug.monitor.catalog";

    private static final String MONITOR_CATALOG_ALL_FLAG = "all";
    private static final String MONITOR_CATALOG_MEASURE_FLAG = "measure";
    private static final String MONITOR_CATALOG_LAYOUT_FLAG = "layout";
    private static final String MONITOR_CATALOG_DRAW_FLAG = "draw";
    private static final String MONITOR_CATALOG_INPUT_FLAG = "input";
    private static final String MONITOR_CATALOG_BINDER_FLAG = "binder";
    private static final String MONITOR_CATALOG_LOOPER_FLAG = "looper";

    /**
     * Stays 0 until prepareMonitor runs monitorVersionControl.
     */
    public static int DEBUG_VERSION = 0;

    public static final int DEBUG_VERSION_NATIVE = 3;

    /**
     * Order matters: the catalog flags are loaded before the version is resolved, and callers see
     * defaults until this has run.
     */
    public void prepareMonitor() {
        loadProperties();
        monitorVersionControl();
    }

    /**
     * Static, so one set of flags is shared by all instances; only loadProperties and
     * setAllDebugCatalogEnabled write them.
     */
    private static boolean sIsEnableTraceViewMeasure;
    private static boolean sIsEnableTraceViewLayout;
    private static boolean sIsEnableTraceViewDraw;
    private static boolean sIsEnableTraceBinder;
    private static boolean sIsEnableTraceInput;
    private static boolean sIsEnableTraceLooper;
    private static boolean sIsEnableLogMonitor;

    private void monitorVersionControl() {
        DEBUG_VERSION = SystemProperties.getInt("persist.sys.perfdebug.monitor.perfversion", 2);
        File devexception = new File("/dev/mi_exception_log");
        if (devexception.exists() && Build.IS_PRE_VERSION) {
            // An explicit property value always wins; only the default changes. Example: property
            // unset and the device file present on a pre-release build gives 3, otherwise 2.
            DEBUG_VERSION = SystemProperties.getInt("persist.sys.perfdebug.monitor.perfversion", DEBUG_VERSION_NATIVE);
        }
    }

    static List<String> getEventKeyListByID(int eventID) {
        return perfEventMap.get(eventID);
    }

    private void loadProperties() {
        // Unless the property says otherwise, the monitor is on for every build that is not a
        // stable version.
        sIsEnableLogMonitor = SystemProperties.getBoolean(PROP_PERFDEBUG_MONITOR_ENABLE, !Build.IS_STABLE_VERSION);
        String catalogs = SystemProperties.get(PROP_PERFDEBUG_MONITOR_CATALOG_ENABLE, "");
        // Clearing every catalog first means a reload from dump also turns off catalogs that were
        // removed from the property.
        setAllDebugCatalogEnabled(false);
        if (!TextUtils.isEmpty(catalogs)) {
            // Tokens are comma-separated, trimmed and matched exactly and case-sensitively, and
            // unknown tokens are ignored. Because flags are only ever set to true here, "all"
            // works in any position. Example: " draw, input" turns on draw and input only.
            String[] catalogStrs = TextUtils.split(catalogs, ",");
            for (String cata : catalogStrs) {
                cata = cata.trim();
                switch (cata) {
                    case MONITOR_CATALOG_ALL_FLAG:
                        setAllDebugCatalogEnabled(true);
                        break;
                    case MONITOR_CATALOG_MEASURE_FLAG:
                        sIsEnableTraceViewMeasure = true;
                        break;
                    case MONITOR_CATALOG_LAYOUT_FLAG:
                        sIsEnableTraceViewLayout = true;
                        break;
                    case MONITOR_CATALOG_DRAW_FLAG:
                        sIsEnableTraceViewDraw = true;
                        break;
                    case MONITOR_CATALOG_BINDER_FLAG:
                        sIsEnableTraceBinder = true;
                        break;
                    case MONITOR_CATALOG_INPUT_FLAG:
                        sIsEnableTraceInput = true;
                        break;
                    case MONITOR_CATALOG_LOOPER_FLAG:
                        sIsEnableTraceLooper = true;
                        break;
                }
            }
        }
    }

    private static void setAllDebugCatalogEnabled(boolean state) {
        sIsEnableTraceViewMeasure = state;
        sIsEnableTraceViewLayout = state;
        sIsEnableTraceViewDraw = state;
        sIsEnableTraceInput = state;
        sIsEnableTraceBinder = state;
        sIsEnableTraceLooper = state;
    }

    public static boolean isEnableLogMonitor() {
        return sIsEnableLogMonitor;
    }

    public static boolean isEnableTraceViewMeasure() {
        return sIsEnableTraceViewMeasure;
    }

    public static boolean isEnableTraceViewLayout() {
        return sIsEnableTraceViewLayout;
    }

    public static boolean isEnableTraceViewDraw() {
        return sIsEnableTraceViewDraw;
    }

    /**
     * Unlike the other catalog getters this is an instance method, so callers need an instance.
     */
    public boolean isEnableTraceBinder() {
        return sIsEnableTraceBinder;
    }

    public static boolean isEnableTraceLooper() {
        return sIsEnableTraceLooper;
    }

    public static boolean isEnableTraceInput() {
        return sIsEnableTraceInput;
    }

     /**
      * If an argument exists at opti and contains "update" anywhere, the flags are reloaded before
      * printing, but DEBUG_VERSION is not recomputed. With no argument the usage hint is printed
      * instead. An argument without "update" prints neither message.
      */
     public void dump(PrintWriter pw, String[] args, int opti) {
        pw.println("performance monitor");
        if (opti < args.length) {
            if (args[opti].contains("update")) {
                pw.println("performance properties update");
                loadProperties();
            }
        } else {
            pw.println("Use dumpsys activity perfdebug update");
        }
        pw.println();
        pw.println(MONITOR_NAME + " enable=" + sIsEnableLogMonitor);
        pw.println("catalog measure=" + sIsEnableTraceViewMeasure
                + " layout=" + sIsEnableTraceViewLayout + " draw=" + sIsEnableTraceViewDraw
                + " input=" + sIsEnableTraceInput + " binder=" + sIsEnableTraceBinder + " looper=" + sIsEnableTraceLooper);
    }

    /**
     * Uses a 24-hour clock in the default time zone, for example "14:03:07.045". A new formatter
     * is built per call because SimpleDateFormat is not thread-safe.
     */
    public static String formatCurrentTime(long curTimeMs) {
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm:ss.SSS");
        return formater.format(new Date(curTimeMs));
    }

}
