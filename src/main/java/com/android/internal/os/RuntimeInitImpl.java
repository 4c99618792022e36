/*
 * Supplies two runtime hooks: a default user-agent string built from VM and build properties, and
 * a handler that turns an uncaught Java exception into a JavaExceptionEvent and reports it. onJE
 * gathers process identity, crash details, the oom_score_adj read from /proc, and activity
 * visibility. It passes the event to the OOM and binder checks and then reports it. When the
 * crashing process is system_server, it also attaches leaked-layer info for surface resource
 * errors, waits for dumps to finish and reports synchronously. Every other process goes through
 * the asynchronous report call.
 */
package com.android.internal.os;

import android.app.ActivityThread;
import android.app.ActivityThreadDebugImpl;
import android.app.ApplicationErrorReport;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Slog;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceControlImpl;
import android.view.SurfaceControlStub;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

import miui.mqsas.oom.OOMEventManager;
import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.ApplicationInfoStorage;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.JavaExceptionEvent;

public class RuntimeInitImpl extends RuntimeInitStub {

    private static final String TAG = "RuntimeInitImpl";

    /**
     * oom_score_adj value that marks a process as foreground-visible in onJE; the -1 that
     * getOomAdjOfPid returns on failure never matches it.
     */
    private static final int FEGROUND_VISIBLEF_APP_ADJ = 0;
    private static final int HEAVY_WEIGHT_APP_ADJ = 400;
    /**
     * OOR original exception msg prefix
     */
    private static final String OOR_LEAKED_LAYERS = "OOR leaked layers in";

    /**
     * Package names that are never flagged as background, even with no visible activity.
     */
    private static final List<String> FOREGROUND_WHITELIST = Arrays.asList("system_server", "com.android.systemui");

    @Override
    public String getDefaultUserAgent() {
        // Result shape is Dalvik/<vm version> (Linux; U; Android <release>[; <model>][
        // <tag>/<incremental>]); the model appears only on release builds, and each optional part
        // only when it is non-empty.
        StringBuilder result = new StringBuilder(64);
        result.append("Dalvik/");
        result.append(System.getProperty("java.vm.version")); // such as 1.1.0
        result.append(" (Linux; U; Android ");

        final String version = Build.VERSION.RELEASE; // "1.0" or "3.4b5"
        // An empty release string falls back to "1.0", so the version slot is never blank.
        result.append(version.length() > 0 ? version : "1.0");

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                result.append("; ");
                result.append(model);
            }
        }
        final String inc_ver =  Build.VERSION.INCREMENTAL;
        if(inc_ver.length() > 0) {
            result.append(" MIUI/" + inc_ver);
        }
        result.append(")");
        return result.toString();
    }

    @Override
    public void onJE(int pid, int uid, String threadName, Throwable e, boolean applicationIsNull){
        String prefix = "FATAL EXCEPTION: ";
        boolean isSytem = false;
        final String processName;
        final String pknName;

        // With no application and the system uid, the name comes from /proc/<pid>/cmdline instead
        // of ActivityThread. It is "unknown" if that read fails, and only the exact name
        // system_server switches to the system prefix and flag.
        if(applicationIsNull && android.os.Process.SYSTEM_UID == uid) {
            pknName = processName = readCmdline(pid);
            if ("system_server".equals(processName)) {
                prefix = "*** FATAL EXCEPTION IN SYSTEM PROCESS: ";
                isSytem = true;
            }
        } else {
            processName = ActivityThread.currentProcessName();
            pknName = ActivityThread.currentPackageName();
        }
        ApplicationErrorReport.CrashInfo crashInfo = new ApplicationErrorReport.CrashInfo(e);
        int adj = getOomAdjOfPid(pid);
        boolean isVisibleApp = ActivityThreadDebugImpl.hasVisibleActivities();

        JavaExceptionEvent event = new JavaExceptionEvent();
        // basic
        event.setPid(pid);
        event.setUid(uid);
        event.setProcessName(processName);
        event.setPackageName(pknName);
        event.setTimeStamp(System.currentTimeMillis());
        event.setThreadName(threadName);
        event.setPrefix(prefix);
        event.setSystem(isSytem);
        // crashInfo
        event.setStackTrace(crashInfo.stackTrace);
        event.setExceptionClassName(crashInfo.exceptionClassName);
        event.setExceptionMessage(crashInfo.exceptionMessage);
        // others
        event.setZygotePid(SystemProperties.get("persist.sys.zygote.start_pid"));
        // Milliseconds of uptime since this process started.
        event.setAppLifetime(SystemClock.uptimeMillis() - android.os.Process.getStartUptimeMillis());
        event.setSystemApp(ApplicationInfoStorage.getInstance().getIsSystem());
        // Background means no visible activities and a package outside FOREGROUND_WHITELIST, so
        // system_server and the system UI are never flagged as background.
        event.setBackground(!isVisibleApp && !FOREGROUND_WHITELIST.contains(pknName));
        event.setForegroundVisible(adj == FEGROUND_VISIBLEF_APP_ADJ ? true : false);
        if(isSytem)
            Slog.i(TAG, "ready to reportJavaExceptionEvent!");
        OOMEventManager.checkEventAndDumpIfNeeded(event);
        ScoutUtils.CheckBinderFailException(event);
        // dump extra info if needed
        if(isSytem) {
            SurfaceControlImpl impl = (SurfaceControlImpl) SurfaceControlStub.getInstance();
            // Only an out-of-resources surface error in system_server collects leaked layers, and
            // the summary is set only when getLeakedLayers returns non-null.
            if(e instanceof Surface.OutOfResourcesException) {
                String leakedInfo = SurfaceControl.getLeakedLayers();
                impl.reportOORException(true);
                if(leakedInfo != null) {
                    String summary = OOR_LEAKED_LAYERS + "--" + leakedInfo;
                    Slog.w(TAG, "Leaked layers summary =" + summary);
                    event.setSummary(summary);
                }
            }
            // Runs for every system_server crash, before the report below is sent.
            impl.ensureDumpFinished();
        }

        // MQSEventManagerDelegate
        if (isSytem) {
            event.setEnsureReport(true);
        }
        // system_server reports synchronously, wrapped in runtimeWithTimeout except under library
        // tests; every other process uses the asynchronous report.
        if (!ScoutUtils.isLibraryTest() && isSytem) {
            MQSEventManagerDelegate.runtimeWithTimeout(() -> MQSEventManagerDelegate.getInstance().reportJavaExceptionEventSyn(event));
        } else if (ScoutUtils.isLibraryTest() && isSytem) {
            MQSEventManagerDelegate.getInstance().reportJavaExceptionEventSyn(event);
        } else {
            MQSEventManagerDelegate.getInstance().reportJavaExceptionEvent(event);
        }
    }

    /**
     * Parses the single line of /proc/<pid>/oom_score_adj. Any failure, such as a missing file, a
     * null line or unparsable text, is logged and yields -1.
     */
    public int getOomAdjOfPid(int Pid) {
        int adj = -1;
        try (BufferedReader adjReader = new BufferedReader(new FileReader("/proc/" + String.valueOf(Pid) + "/oom_score_adj"))) {
            adj = Integer.parseInt(adjReader.readLine());
        } catch (Exception e) {
            Slog.w(TAG, "get adj Error:", e);
        }
        return adj;
    }

    /**
     * Reads the first string field of /proc/<pid>/cmdline into a one-element array and returns
     * "unknown" when readProcFile reports failure.
     */
    public String readCmdline(int pid) {
        String[] cmdline = new String[1];
        if (!android.os.Process.readProcFile("/proc/" + pid + "/cmdline",
                new int[]{android.os.Process.PROC_OUT_STRING}, cmdline, null, null)) {
            return "unknown";
        }
        return cmdline[0];
    }
}
