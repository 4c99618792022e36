/*
 * Collects ART runtime metrics for selected processes and forwards them to the service returned by
 * PerfShielderManager. enableArtReport builds the allow-list of process names on a background
 * thread and, if the current process is on it, switches reporting on in VMRuntime by reflection.
 * requestArtMetrics checks the same list, caches the request bundle by type and asks the runtime
 * for metrics. reportArtMetrics then sends the metrics, merged with that cached bundle, and drops
 * the cache entry. Both entry points require bit 0 set in two system properties.
 */
package android.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.miui.R;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Slog;

import com.android.internal.app.IPerfShielder;
import com.miui.daemon.performance.PerfShielderManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ArtMetricsReportImpl implements ArtMetricsReportStub {

    private static final String TAG = "ArtReportUtils";

    private static final String METHOD_ENABLEARTREPORT = "enableArtReport";
    private static final String METHOD_REQUESTARTMETRICS = "requestArtMetrics";

    /**
     * Set once in the constructor from the region property; enableArtReport does nothing unless it
     * is true.
     */
    private boolean sIsCN = false;

    /**
     * Holds request bundles keyed by their type value. requestArtMetrics stores one, and the next
     * reportArtMetrics with that type merges it and removes it; a later request of the same type
     * replaces one that has not been used.
     */
    private Map<Integer, Bundle>  mCacheArtRequest = new ConcurrentHashMap<>();

    private static final String KEY_TYPE = "type";
    private static final String KEY_METRICS = "metrics";
    private static final String KEY_PACKAGENAME = "packageName";
    private static final String KEY_KEY = "key";
    private static final String KEY_PROCESSNAME = "processName";
    private static final String KEY_VERSIONCODE = "versionCode";
    private static final String KEY_VERSIONNAME = "versionName";
    private static final String KEY_START = "start";
    private static final String KEY_DUR = "dur";

    private static final int TYPE_ART_REPORT_ENABLE = 1 << 0;

    /**
     * Replaced as a whole by enableArtReport's worker thread. Until that thread publishes a
     * non-empty set, requestArtMetrics returns early.
     */
    private static volatile Set<String> ART_REPORT_PROCESS_LIST = new HashSet<>();

    private static boolean sArtReportDebug = SystemProperties.getBoolean("persist.sys.miui_art_report.debug", false);
    private static final int sArtReport = SystemProperties.getInt("persist.sys.miui_art_report.enable", 0);
    /**
     * Both properties need bit 0 set. With the defaults 0 and 63, (0 & 1) <= 0 keeps reporting off
     * until the first property is set to an odd value such as 1.
     */
    private static final int sArtReportCloud = SystemProperties.getInt("persist.sys.miui_art_report_cloud.enable", 63);
    private static final String CLOUD_ART_REPORT_PROCESS_LIST = "cloud_art_report_process_list";

    ArtMetricsReportImpl() {
        sIsCN = "CN".equalsIgnoreCase(SystemProperties.get("ro.miui.region", ""));
    }

    public void reportArtMetrics(int type, String metrics) {
        // With no service, the report is dropped and any cached request for this type stays in the
        // cache.
        IPerfShielder perfShielder = PerfShielderManager.getService();

        if (perfShielder == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_METRICS, metrics);

        try {
            String packageName = null;
            String processName = null;
            // In the system process the names come from the current application and Process;
            // otherwise they come from ActivityThread.
            if (ActivityThread.isSystem()) {
                packageName = ActivityThread.currentApplication().getPackageName();
                processName = Process.myProcessName();
            } else {
                packageName = ActivityThread.currentPackageName();
                processName = ActivityThread.currentProcessName();
            }
            bundle.putString(KEY_PACKAGENAME, packageName);
            bundle.putString(KEY_PROCESSNAME, processName);

            Context context = ActivityThread.currentActivityThread().getSystemContext();
            if (context != null) {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (info != null) {
                    bundle.putInt(KEY_VERSIONCODE, info.versionCode);
                    bundle.putString(KEY_VERSIONNAME, info.versionName);
                }
            }
        } catch (Exception e) {}

        // Cached keys are added after the report's own, so a key present in both, such as type,
        // takes the cached value.
        Bundle arguments = mCacheArtRequest.get(type);
        if (arguments != null) {
            bundle.putAll(arguments);
            mCacheArtRequest.remove(type);
        }

        try {
            perfShielder.reportArtMetrics(bundle);
        } catch (Exception e) {
            Slog.e(TAG, "reportArtMetrics Exception e:" + e.getMessage());
        }
    }

    public void enableArtReport(final String processName, final Context context) {
        if (TextUtils.isEmpty(processName)) {
            return;
        }

        if (!sIsCN) {
            return;
        }

        if (Process.isIsolated()) {
            return;
        }

        if ((sArtReport & TYPE_ART_REPORT_ENABLE) <= 0
                || (sArtReportCloud & TYPE_ART_REPORT_ENABLE) <= 0) {
            return;
        }

        new Thread(METHOD_ENABLEARTREPORT) {
            public void run() {
                try {
                    String cloudPackages = null;
                    // The system process never reads the setting and always uses the resource
                    // array.
                    if (!ActivityThread.isSystem()) {
                        cloudPackages = Settings.System.getString(context.getContentResolver(), CLOUD_ART_REPORT_PROCESS_LIST);
                    }
                    List<String> xmlPackages;
                    HashSet<String> packageSet;
                    // An unset or empty setting falls back to the resource array. Otherwise the
                    // setting is split on commas without trimming, so "a,b" gives {a, b} but "a,
                    // b" gives {a, " b"}.
                    if (TextUtils.isEmpty(cloudPackages)) {
                        xmlPackages = Arrays.asList(context.getResources().getStringArray(R.array.miui_art_report_process_list));
                        packageSet = new HashSet<>(xmlPackages);
                    } else {
                        packageSet = new HashSet<>(Arrays.asList(cloudPackages.split(",")));
                    }

                    // The filled set is published in a single assignment, so requestArtMetrics
                    // sees either the old set or the new one.
                    ART_REPORT_PROCESS_LIST = packageSet;

                    if (sArtReportDebug) {
                        Slog.i(TAG, "***************************** ");
                        Slog.i(TAG, "ArtMetricsReportImpl enableArtReport");
                        Slog.i(TAG, "process : " + processName);
                        Slog.i(TAG, "ArtMetricsReportImpl: xmlPackages : " + ART_REPORT_PROCESS_LIST.toString());
                        Slog.i(TAG, "***************************** ");
                    }

                    if (ART_REPORT_PROCESS_LIST.isEmpty()) {
                        return;
                    }

                    // Only a process named in the list turns reporting on in the runtime; for
                    // other processes the thread just publishes the list.
                    if (ART_REPORT_PROCESS_LIST.contains(processName)) {
                        invoke_enableArtReport();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void requestArtMetrics(Bundle bundle) {
        // The process is matched by ActivityThread's current process name, not by anything in the
        // bundle.
        String processName = ActivityThread.currentProcessName();
        if (TextUtils.isEmpty(processName)) {
            return;
        }

        if (bundle == null) {
            return;
        }

        if ((sArtReport & TYPE_ART_REPORT_ENABLE) <= 0
               || (sArtReportCloud & TYPE_ART_REPORT_ENABLE) <= 0) {
            return;
        }

        if (ART_REPORT_PROCESS_LIST.isEmpty()) {
            return;
        }

        if (ART_REPORT_PROCESS_LIST.contains(processName)) {
            if (sArtReportDebug) {
                Slog.i(TAG, "***************************** ");
                Slog.i(TAG, "ArtMetricsReportImpl requestArtMetrics");
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Slog.i(TAG, key +  " : " + value);
                }
                Slog.i(TAG, "***************************** ");
            }

            // The bundle is cached before the runtime call so its arguments are in place when
            // reportArtMetrics for this type arrives. A bundle without a type key is stored and
            // requested as type 0, and a missing start or dur becomes 0.
            mCacheArtRequest.put(bundle.getInt(KEY_TYPE), bundle);

            invoke_requestArtMetrics(bundle.getInt(KEY_TYPE), bundle.getLong(KEY_START), bundle.getLong(KEY_DUR));
        }
    }

    /**
     * The static getRuntime is invoked with a null receiver to get the runtime instance, and the
     * public method is then looked up by name and invoked on it. Any exception, including a
     * missing method, is logged without detail and ignored.
     */
    private void invoke_enableArtReport() {
        try {
            Class<?> class_vmruntime = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = class_vmruntime.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.i(TAG, "method_get_runtime null.");
                return;
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.i(TAG, "object null.");
                return;
            }
            Method target_method = class_vmruntime.getMethod(METHOD_ENABLEARTREPORT);
            if (target_method == null) {
                Slog.i(TAG, "target_method null.");
                return;
            }
            target_method.invoke(object);
        } catch (Exception  e) {
            Slog.e(TAG, "invoke error.");
        }
    }

    private void invoke_requestArtMetrics(int type, long start, long dur) {
        try {
            Class<?> class_vmruntime = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = class_vmruntime.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.i(TAG, "method_get_runtime null.");
                return;
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.i(TAG, "object null.");
                return;
            }
            // The lookup needs the exact parameter types int, long, long; the boxed arguments
            // passed to invoke below are unboxed to match them.
            Method target_method = class_vmruntime.getMethod(METHOD_REQUESTARTMETRICS, new Class[]{int.class, long.class, long.class});
            if (target_method == null) {
                Slog.i(TAG, "target_method null.");
                return;
            }
            target_method.invoke(object, type, start, dur);
        } catch (Exception  e) {
            Slog.e(TAG, "invoke error.");
        }
    }
}
