/*
 * Controls surface-transaction call-stack logging. refreshSurfaceControlConfig copies match
 * settings from system properties into SurfaceControlRegistry statics, and refreshSimpleStackTrace
 * sets the shared sSimpleStackTrace flag. printLog then writes either a compact one-line trace,
 * filtered by a name blocklist, or the full stack with the transaction's recorded calls.
 * setMonkeyRunning writes those properties and asks this process and each given app thread to
 * reload them.
 */
package android.view;

import android.app.ActivityThread;
import android.app.IApplicationThread;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import com.android.internal.os.BackgroundThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SurfaceControlRegistryStubImpl extends SurfaceControlRegistryStub {
    /**
     * Call names written into the match-call property while monkey runs; it contains apply, so
     * logging of every call on apply is switched on too.
     */
    private static final String AUTO_ENABLE_MATCH_KEY = "show,hide,apply,reparent,release";
    private static final String TAG = "SurfaceControlRegistry";
    private static final int STACK_TRACE_DEPTH = 10;
    /**
     * Prefixes removed from class names in compact traces; only the first prefix that matches is
     * removed.
     */
    private static final String[] INVALID_PACKAGE_NAME = {
            "com.android.server.wm.",
            "android.view.",
            "android.os."
    };
    /**
     * Chooses the compact path in printLog; reloaded from properties by refreshSimpleStackTrace.
     */
    private static boolean sSimpleStackTrace;

    /**
     * In compact mode, messages that contain any of these names are not logged. Property entries
     * can change the set; printLog changes and reads it under the set's own monitor.
     */
    private static final Set<String> SC_BLACKLIST = new HashSet<String>() {{
            add("WallpaperWindowToken");
            add("StatusBar");
            add("NavigationBar0");
            add("InputMethod");
    }};

    /**
     * Reads a comma list in which +name adds and -name removes; other entries, including the empty
     * one from an empty property, are ignored. Example: +Foo,-StatusBar adds Foo and removes
     * StatusBar. Changes last for the life of the process, so a removed default comes back only
     * through a later +name.
     */
    public static void updateBlacklistFromProp() {
        String addNameList = SystemProperties.get("persist.sys.wm.debug.sc.tx.log_blacklist_name");
        if (addNameList != null) {
            String[] entries = addNameList.split(",");
            for (String entry : entries) {
              if (entry.startsWith("+")) {
                  addToBlacklist(entry.substring(1));
              } else if (entry.startsWith("-")) {
                  removeFromBlacklist(entry.substring(1));
              }
            }
        }
    }

    public static void addToBlacklist(String name) {
        if (!SC_BLACKLIST.contains(name)) {
            SC_BLACKLIST.add(name);
        }
    }

    public static void removeFromBlacklist(String name) {
        if (SC_BLACKLIST.contains(name)) {
            SC_BLACKLIST.remove(name);
        }
    }

    public void onInitializeCallStackDebugging() {
       refreshSimpleStackTrace();
    }

        /**
         * Each setting prefers the persist.sys property, falls back to the older persist property,
         * then to empty, and is lowercased. Debugging is enabled when either setting is not empty.
         * Before registry initialization this returns without reading anything.
         */
        public void refreshSurfaceControlConfig() {
            if (!SurfaceControlRegistry.sCallStackDebuggingInitialized) {
                return;
            }

            String matchCall = SystemProperties.get("persist.sys.wm.debug.sc.tx.log_match_call",
                SystemProperties.get("persist.wm.debug.sc.tx.log_match_call", "")).toLowerCase();
            String matchName = SystemProperties.get("persist.sys.wm.debug.sc.tx.log_match_name",
                SystemProperties.get("persist.wm.debug.sc.tx.log_match_name", "")).toLowerCase();

            SurfaceControlRegistry.sCallStackDebuggingMatchCall = matchCall;
            SurfaceControlRegistry.sCallStackDebuggingMatchName = matchName;
            // A substring test, so any match-call value that contains apply turns on logging of
            // every call on apply.
            SurfaceControlRegistry.sLogAllTxCallsOnApply = matchCall.contains("apply");

            SurfaceControlRegistry.sCallStackDebuggingEnabled =
                    !matchCall.isEmpty() || !matchName.isEmpty();
            if (SurfaceControlRegistry.sCallStackDebuggingEnabled) {
                Log.d(TAG, "Enabling transaction call stack debugging:"
                        + " matchCall=" + matchCall
                        + " matchName=" + matchName
                        + " logCallsWithApply="
                        + SurfaceControlRegistry.sLogAllTxCallsOnApply
                        + " (by refresh/" + ActivityThread.currentPackageName() + ")");
            }
            refreshSimpleStackTrace();
        }


    private static void refreshSimpleStackTrace() {
        sSimpleStackTrace =
                SystemProperties.getBoolean("persist.sys.wm.debug.sc.tx.simple_stack_trace",
                        SystemProperties.getBoolean("persist.wm.debug.sc.tx.simple_stack_trace", false));
    }

    /**
     * The compact path needs sSimpleStackTrace and both older match properties empty. On it, apply
     * calls on transactions whose type is not 1 are skipped, the blocklist is reloaded on each
     * call and a match suppresses the line. Otherwise the full stack is logged and, for apply,
     * each recorded call follows.
     */
    public void printLog(String call, SurfaceControl.Transaction transaction, String msg, Throwable stack){
        if (SurfaceControlRegistry.sLogAllTxCallsOnApply && transaction != null) {
            // For turning on the debug mode at runtime, initialize the calls list
            if (transaction.mCalls == null) {
                transaction.mCalls = new ArrayList<String>();
            }
        }
        // Same condition as the block above plus call being apply, so mCalls is non-null whenever
        // the loop below reads it.
        final boolean printCall = SurfaceControlRegistry.sLogAllTxCallsOnApply
                && transaction != null && call == "apply";
        boolean hasSfProp = SystemProperties.get("persist.wm.debug.sc.tx.log_match_call","").isEmpty() &&
            SystemProperties.get("persist.wm.debug.sc.tx.log_match_name","").isEmpty();
        if (sSimpleStackTrace && hasSfProp) {
            if (transaction != null && transaction.getType() != 1 && call == "apply") {
               return;
            }
            boolean shouldApplyFilter = true;
            synchronized (SC_BLACKLIST) {
            updateBlacklistFromProp();
            for (String blacklistName : SC_BLACKLIST) {
               if (msg.contains((CharSequence)blacklistName)) {
                   shouldApplyFilter = false;
                   break;
                }
           }
            }
           if (!shouldApplyFilter) {
               return;
           }
           Log.d(TAG, msg + "," + getSimpleTrace(stack));
        } else {
           Log.e(TAG, msg, stack);
           if (printCall) {
                for (int i = 0; i < transaction.mCalls.size(); i++) {
                   Log.d(TAG, "        " + transaction.mCalls.get(i));
                }
           }
         }
    }

    /**
     * Only on debuggable builds. The work runs on the background executor: write the properties,
     * reload this process, then tell each app thread; null threads are skipped, and a
     * RemoteException is logged without stopping the loop.
     */
    public void setMonkeyRunning(Set<IApplicationThread> apps, boolean monkeyRunning) {
        if(!Build.isDebuggable()) {
            return;
        }
        BackgroundThread.getExecutor().execute(() -> {
            if (monkeyRunning) {
                SystemProperties.set("persist.sys.wm.debug.sc.tx.log_match_call", AUTO_ENABLE_MATCH_KEY);
                SystemProperties.set("persist.sys.wm.debug.sc.tx.simple_stack_trace", "true");
            } else {
                SystemProperties.set("persist.sys.wm.debug.sc.tx.log_match_call", "");
                SystemProperties.set("persist.sys.wm.debug.sc.tx.simple_stack_trace", "");
            }
            refreshSurfaceControlConfig();
            apps.forEach(thread -> {
                if (thread == null) {
                    return;
                }
                try {
                    thread.refreshSurfaceControlConfig();
                } catch (RemoteException thr) {
                    Log.e(TAG, thr.getMessage(), thr);
                }
            });
        });
    }


    /**
     * Starts at index 1, joins frames with " <- " and collapses consecutive duplicates into
     * [frame]*n, up to STACK_TRACE_DEPTH groups. Example: frames 1 to 3 are A, A, B; at i=2 A
     * repeats so sameTraceNum is 2; at i=3 B differs, so [A]*2 is appended and lastTrace becomes
     * B; after the loop " <- [B]" is added. With one frame or none it returns the fixed
     * placeholder.
     */
    private static String getSimpleTrace(Throwable thr) {
        StackTraceElement[] stackTrace = thr.getStackTrace();
        if (stackTrace != null && stackTrace.length > 1) {
            StringBuilder buf = new StringBuilder();
            buf.append(" java.lang.Throwable = {");
            String lastTrace = "[" + stackTraceToString(stackTrace[1]) + "]";
            int traceCount = 0;
            int sameTraceNum = 1;
            for (int i = 2; i < stackTrace.length; i++) {
                String currentTrace = "[" + stackTraceToString(stackTrace[i]) + "]";
                if (currentTrace.equals(lastTrace)) {
                    sameTraceNum++;
                } else {
                    if (traceCount > 0) {
                        buf.append(" <- ");
                    }
                    buf.append(lastTrace);
                    if (sameTraceNum > 1) {
                        buf.append("*").append(sameTraceNum);
                        sameTraceNum = 1;
                    }
                    traceCount++;
                }
                // After the tenth group the loop stops and the block below is skipped, so the
                // pending frame is dropped.
                if (traceCount >= STACK_TRACE_DEPTH) {
                    break;
                }
                lastTrace = currentTrace;
            }
            if (traceCount < STACK_TRACE_DEPTH) {
                if (traceCount > 0) {
                    buf.append(" <- ");
                }
                buf.append(lastTrace);
                if (sameTraceNum > 1) {
                    buf.append("*").append(sameTraceNum);
                }
            }
            buf.append("}");
            return buf.toString();
        } else {
            return "<no stack trace>";
        }
    }

    private static String stackTraceToString(StackTraceElement stackTrace) {
        String className = stackTrace.getClassName();
        for (String pkg: INVALID_PACKAGE_NAME) {
            if (className.startsWith(pkg)) {
                className = className.substring(pkg.length());
                break;
            }
        }
        return className + "." + stackTrace.getMethodName() + ":" + stackTrace.getLineNumber();
    }
}
