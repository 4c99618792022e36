/*
 * Decides, at each app launch, whether to append a compatibility flag to the process start
 * arguments, using a command list and a local list held in system settings plus cloud config
 * parsed into memory. initialize starts a worker thread, and cloud reloads, the package-removed
 * receiver, command-list writes and track events all run on it. addArguments runs on the caller's
 * thread and reads the volatile state the worker swaps in. The same cloud config also sets the
 * ANR-skip and trace system properties, the deprecated SDK/ABI dialog flags and three package
 * lists answered by the check methods. initialize must run first.
 */
package com.android.internal.os;

import android.app.AppGlobals;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Slog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZygoteConfigImpl extends ZygoteConfigStub {


    /**
     * Cloud data key whose JSON updateCloudData parses, read under module MODULE_CLOUD_MV.
     */
    private static final String KEY_CLOUD = "cpe";
    /**
     * System settings key for the local compatible list: entries separated by ';', each searched
     * for the substring 'package:versionCode:1:'.
     */
    private static final String KEY_LOCAL = "cpe_apps";
    /**
     * System settings key for the command list: comma-separated 'package:versionCode' entries,
     * written by updateLocalCmdList and emptied by clearLocalCmdList.
     */
    private static final String KEY_CMD_LIST = "cpe_cmd_list";
    /**
     * System settings key to which updateCloudData copies the cloud enable state as "0" or "1".
     */
    private static final String KEY_ENABLE = "cpe_enable";
    /**
     * Separates both the version codes inside a cloud entry and the entries of the command list.
     */
    private static final String SPLIT_VERSION_CODE = ",";
    /**
     * Third field a local list entry must carry, and the cloud 'enabled' value that adds the flag
     * for a listed version.
     */
    private static final String IS_COMPATIBLE = "1";

    private static final String MODULE_CLOUD = "cpeCloudDataConfig";
    private static final String MODULE_CLOUD_MV = "cpeCloudDataConfig2";

    private static final String SPLIT_COMPATIBLE = ";";
    private static final String SPLIT_APP = ":";

    //ANR优化云控相关
    private static final String CLOUD_SKIP_ANR_KEY = "com.android.miui_skip_anr_dialog";
    /**
     * Cloud packages key that switches the local list on or off; it acts only when its version
     * field is "-1".
     */
    private static final String CLOUD_CPE_LOCAL_KEY = "com.android.miui_enabel_cpe_local";
    /**
     * Cloud packages key whose first field alone sets persist.sys.traceopt: "-1" writes 0,
     * anything else writes 1.
     */
    private static final String CLOUD_TRACE_OPT_KEY = "com.android.miui_enable_trace_optimization";
    /**
     * An ANR entry is applied only when its first field equals this; its second field then picks
     * "0" (also "-1") or "1" for the property.
     */
    private static final String CLOUD_SKIP_ANR_VERSION = "-1";
    private static final String CLOUD_CPE_LOCAL_VERSION = "-1";


    private static final String PKN_THIRDAPP = "com.miui.thirdappassistant";

    /**
     * Each SYSPROP_SKIP_* property is written "0" or "1" from the matching CLOUD_*_KEY in
     * anrPackages, and set to "1" when no cloud data exists at all.
     */
    private static final String SYSPROP_SKIP_ANR = "persist.sys.skip_anr_dialog";

    private static final String CLOUD_SKIP_ANR_THIRDPART_KEY = "com.android.miui_skip_thirdpart_anr";
    private static final String SYSPROP_SKIP_THIRDPART_ANR = "persist.sys.skip_thirdpart_anr";

    private static final String CLOUD_SKIP_ANR_SYSTEM_KEY = "com.android.miui_skip_system_anr";
    private static final String SYSPROP_SKIP_SYSTEM_ANR = "persist.sys.skip_system_anr";

    private static final String CLOUD_INPUT_ANR_KEY = "com.android.miui_skip_input";
    private static final String SYSPROP_SKIP_INPUT_ANR = "persist.sys.skip_input_anr";

    private static final String CLOUD_APP_REQUEST_ANR_KEY = "com.android.miui_skip_app_request";
    private static final String SYSPROP_SKIP_APP_REQUEST_ANR = "persist.sys.skip_app_request_anr";

    private static final String CLOUD_STARTUP_ANR_KEY = "com.android.miui_skip_startup";
    private static final String SYSPROP_SKIP_STARTUP_ANR = "persist.sys.skip_startup_anr";

    private static final String CLOUD_SERVICE_ANR_KEY = "com.android.miui_skip_service";
    private static final String SYSPROP_SKIP_SERVICE_ANR = "persist.sys.skip_service_anr";

    private static final String CLOUD_BROADCAST_ANR_KEY = "com.android.miui_skip_broadcast";
    private static final String SYSPROP_SKIP_BROADCAST_ANR = "persist.sys.skip_broadcast_anr";

    private static final String CLOUD_CONTENT_PROVIDER_ANR_KEY = "com.android.miui_skip_content_provider";
    private static final String SYSPROP_SKIP_CONTENT_PROVIDER_ANR = "persist.sys.skip_content_provider_anr";

    private static final String CLOUD_FOREGROUND_SERVICE_ANR_KEY = "com.android.miui_skip_foreground_service";
    private static final String SYSPROP_SKIP_FOREGROUND_SERVICE_ANR = "persist.sys.skip_foreground_service_anr";

    private static final String CLOUD_JOB_ANR_KEY = "com.android.miui_skip_job";
    private static final String SYSPROP_SKIP_JOB_ANR = "persist.sys.skip_job_anr";


    /**
     * Argument appended when an app is judged compatible; each path that adds it returns at once,
     * so one call adds it at most once.
     */
    private static final String FLAG_COMPATIBLE = "--set-compatible-true";
    /**
     * Prefix of the nice-name argument; a track event is sent only when the list already holds
     * this prefix followed by exactly the package name.
     */
    private static final String NICE_NAME = "--nice-name=";

    private static final String TAG = "CPE";

    /**
     * Cloud enable state: when false, addArguments stops after the command list. Written on the
     * worker thread and read on launch threads, hence volatile.
     */
    private volatile boolean isEnable = true;
    /**
     * Whether the local compatible list is consulted; changed only by the CLOUD_CPE_LOCAL_KEY
     * entry and reset to true when cloud data is absent.
     */
    private volatile boolean localEnable = true;

    private HandlerThread mExecuteThread;

    /**
     * Handler on mExecuteThread; the observer, receiver, command-list writes and tracking all run
     * through it, so none of them overlap.
     */
    private Handler handler;

    /**
     * Cloud entries by package name; replaced as a whole by publishCloudLists, so a reader never
     * sees a half-built map.
     */
    private volatile ConcurrentHashMap<String, CloudBean> mCloudMap = new ConcurrentHashMap<>();

    /**
     * Gates addArguments completely; starts from checkRom() and can be changed by setCmdEnable.
     */
    private boolean mCmdEnable;

    private Context mContext;

    /**
     * Package lists from the cloud arrays; each reference is swapped for a freshly built list that
     * the shown code never modifies afterwards.
     */
    private volatile List mThirdAppBlackList = new ArrayList();
    private volatile List mSystemAppBlackList = new ArrayList();
    private volatile List mMiuiAppList = new ArrayList();


    //CTS packages that always get the deprecated sdk/abi dialog
    private static final String CTS_DEPRECATED_SDK_PACKAGE_NAME = "android.server.wm.deprecatedsdk";
    private static final String CTS_DEPRECATED_ABI_PACKAGE_NAME = "android.server.wm.deprecatedabi";
    private static final String CTS_PERMISSION_NAME = "android.permission3.cts";
    private static final String CTS_PERMISSION_USE_NAME = "android.permission3.cts.usepermission";
    private static final String CTS_PERMISSIONCONTROLLER_NAME = "com.android.permissioncontroller";

    private static final String LOCAL_PROPERTY = "persist.sys.miui_skip_deprecated_sdk_dialog";
    private static final String LOCAL_ABI_PROPERTY = "persist.sys.miui_skip_deprecated_abi_dialog";
    private static final String CLOUD_DEPRECATED_KEY = "com.android.miui_skip_deprecated_sdk_dialog";
    private static final String CLOUD_DEPRECATED_ABI_KEY = "com.android.miui_skip_deprecated_abi_dialog";

    /**
     * Cloud 'enabled' values: "2" adds the flag for every version of the package, "-1" blocks both
     * cloud and local matching for it.
     */
    private static final String CLOUD_ALWAYS_ENABLE = "2";
    private static final String CLOUD_ALWAYS_DISABLE = "-1";
    private static final String CLOUD_DEPRECATED_VERSION = "-1";
    /**
     * Cloud-driven dialog skip flags; they start from checkRom() and change only when the matching
     * cloud entry's first field is "-1".
     */
    private volatile boolean mSkipDeprecatedSdk;
    private volatile boolean mSkipDeprecatedAbi;
    //one track
    private static final String TRACK_EVENT_NAME_KEY = "EVENT_NAME";
    private static final String TRACK_EVENT_NAME_VALUE = "cpe_appInfo";
    private static final String TRACK_APP_PKN_KEY = "app_pkn";
    private static final String TRACK_APP_VC_KEY = "app_vc";
    private static final String TRACK_APP_VN_KEY = "app_vn";
    private static final String TRACK_TYPE_KEY = "app_work_type";
    private static final String TRACK_TYPE_CLOUD = "cpe_cloud";
    private static final String TRACK_TYPE_LOCAL = "cpe_local";

    /**
     * Sends track events; initialized in initialize and bound later from addArguments.
     */
    private CompatEngineOneTrackManager cpeOneTrackManager;
    /**
     * Set before the bind is posted, so the bind is attempted at most once per instance, even if
     * it fails.
     */
    private boolean hasBindTrackService = false;

    /**
     * Sets defaults, starts the worker thread, then wires up the cloud observer, the
     * package-removed receiver and tracking. Any exception is logged and skips the remaining
     * steps.
     */
    public void initialize(Context context) {
        if (context == null) {
            return;
        }
        try {
            this.mCmdEnable = checkRom();
            this.mSkipDeprecatedSdk = checkRom();
            this.mSkipDeprecatedAbi = checkRom();
            this.mContext = context;
            mExecuteThread = new HandlerThread("cpe_execute_thread");
            mExecuteThread.start();
            handler = new Handler(mExecuteThread.getLooper());
            // onChange is delivered on the worker thread because the observer is bound to handler,
            // so reloads never run concurrently.
            ContentObserver compatibilityCloudOberver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    updateCloudData();
                }
            };

            // Registration happens on the main looper, and only then is the first load posted to
            // the worker, so a change made before registration is still picked up by that first
            // load.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.getContentResolver().registerContentObserver(MiuiSettings.SettingsCloudData.getCloudDataNotifyUri(), false, compatibilityCloudOberver);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateCloudData();
                            }
                        });
                    } catch (Exception observerEx) {
                        Slog.e(TAG, "observer error :", observerEx);
                    }
                }
            });
            // Clear the local compatible app list when the third app assistant is uninstalled
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                            // The data string has the form 'package:<name>'; the length check
                            // guarantees a non-empty name once the prefix is cut off.
                            if (intent.getDataString() != null && intent.getDataString().length() > "package:".length()) {
                                String pkn = intent.getDataString().substring("package:".length());
                                if (PKN_THIRDAPP.equals(pkn)) {
                                    try {
                                        // A null value leaves addArguments with no local list, so
                                        // no app keeps the flag from it.
                                        Settings.System.putString(mContext.getContentResolver(), KEY_LOCAL, null);
                                    } catch (Exception broadcastException) {
                                        Slog.e(TAG, "set cpeStr null error :", broadcastException);
                                    }
                                }
                            }
                        }
                    }
                }
            }, filter, null, handler);
            // The track manager is initialized here but bound only when addArguments sees the
            // analytics package start.
            cpeOneTrackManager = CompatEngineOneTrackManager.getInstance();
            cpeOneTrackManager.init(mContext);
        } catch (Exception e) {
            Slog.e(TAG, "init error :", e);
        }
    }


    /**
     * Rebuilds all cloud-derived state from the "cpe" key. The map and lists are rebuilt from empty
     * and then swapped in, so an entry missing from the new data stops applying. When "enable" is "0", parsing stops
     * there: the lists stay empty and the ANR properties keep their last values. With no data at
     * all, everything is reset to defaults.
     */
    private void updateCloudData() {
        // Without a successful initialize there is no context to read settings from.
        if (mContext == null) {
            return;
        }
        String data = null;
        // Built locally and published only at the end, so concurrent addArguments calls keep the
        // previous state until the swap.
        ConcurrentHashMap<String, CloudBean> cloudMap = new ConcurrentHashMap<>();
        List thirdAppBlackList = new ArrayList();
        List systemAppBlackList = new ArrayList();
        List miuiAppList = new ArrayList();
        try {
            data = MiuiSettings.SettingsCloudData.getCloudDataString(mContext.getContentResolver(), MODULE_CLOUD_MV, KEY_CLOUD, "");
        } catch (Exception ee) {
            Slog.e(TAG, "getCloudData error :", ee);
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String enable = jsonObject.optString("enable");
                if ("0".equals(enable)) {
                    isEnable = false;
                    Settings.System.putString(mContext.getContentResolver(), KEY_ENABLE, "0");
                    publishCloudLists(cloudMap, thirdAppBlackList, systemAppBlackList, miuiAppList);
                    return;
                }
                isEnable = true;
                Settings.System.putString(mContext.getContentResolver(), KEY_ENABLE, "1");
                // Each packages entry maps a key to 'versionCodes:enabled'; e.g. 'com.a' ->
                // '42,43:1' becomes a CloudBean with versionCode '42,43' and enabled '1'. Control
                // keys are stored in the map like any package.
                JSONObject packages = jsonObject.optJSONObject("packages");
                Iterator<String> iterator = packages.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = packages.getString(key);
                    String[] strings = value.split(":");
                    CloudBean bean = new CloudBean(key, strings[0], strings[1]);
                    cloudMap.put(key, bean);
                    // Control entries act only when their first field is "-1"; otherwise the flag
                    // keeps its previous value. A second field of "-1" turns it off, anything else
                    // turns it on. The two dialog keys below follow the same rule.
                    if (CLOUD_CPE_LOCAL_KEY.equals(key)) {
                        if (CLOUD_CPE_LOCAL_VERSION.equals(strings[0])) {
                            if (CLOUD_CPE_LOCAL_VERSION.equals(strings[1])) {
                                localEnable = false;
                            } else {
                                localEnable = true;
                            }
                        }
                    }

                    if (CLOUD_DEPRECATED_KEY.equals(key)) {
                        if (CLOUD_DEPRECATED_VERSION.equals(strings[0])) {
                            if (CLOUD_DEPRECATED_VERSION.equals(strings[1])) {
                                mSkipDeprecatedSdk = false;
                            } else {
                                mSkipDeprecatedSdk = true;
                            }
                        }
                    }

                    if (CLOUD_DEPRECATED_ABI_KEY.equals(key)) {
                        if (CLOUD_DEPRECATED_VERSION.equals(strings[0])) {
                            if (CLOUD_DEPRECATED_VERSION.equals(strings[1])) {
                                mSkipDeprecatedAbi = false;
                            } else {
                                mSkipDeprecatedAbi = true;
                            }
                        }
                    }
                    if (CLOUD_TRACE_OPT_KEY.equals(key)) {
                        if (CLOUD_SKIP_ANR_VERSION.equals(strings[0])) {
                            SystemProperties.set("persist.sys.traceopt", "0");
                        } else {
                            SystemProperties.set("persist.sys.traceopt", "1");
                        }
                    }
                }
                // anrPackages is optional; its entries use the same two-field form, and keys not
                // named below are ignored.
                JSONObject anrPackages = jsonObject.optJSONObject("anrPackages");
                if (anrPackages != null) {
                    Iterator<String> anrKeys = anrPackages.keys();
                    while (anrKeys.hasNext()) {
                        String anrKey = anrKeys.next();
                        String anrValue = anrPackages.getString(anrKey);
                        String[] anrStrings = anrValue.split(":");
                        if (CLOUD_SKIP_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_SKIP_ANR_THIRDPART_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_THIRDPART_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_THIRDPART_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_SKIP_ANR_SYSTEM_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_SYSTEM_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_SYSTEM_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_INPUT_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_INPUT_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_INPUT_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_APP_REQUEST_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_APP_REQUEST_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_APP_REQUEST_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_STARTUP_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_STARTUP_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_STARTUP_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_SERVICE_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_SERVICE_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_SERVICE_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_BROADCAST_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_BROADCAST_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_BROADCAST_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_CONTENT_PROVIDER_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_CONTENT_PROVIDER_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_CONTENT_PROVIDER_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_FOREGROUND_SERVICE_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_FOREGROUND_SERVICE_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_FOREGROUND_SERVICE_ANR, "1");
                                }
                            }
                        }
                        if (CLOUD_JOB_ANR_KEY.equals(anrKey)) {
                            if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[0])) {
                                if (CLOUD_SKIP_ANR_VERSION.equals(anrStrings[1])) {
                                    SystemProperties.set(SYSPROP_SKIP_JOB_ANR, "0");
                                } else {
                                    SystemProperties.set(SYSPROP_SKIP_JOB_ANR, "1");
                                }
                            }
                        }
                    }
                }
                // A missing array leaves its list empty, since all lists start empty above.
                JSONArray thirdAppBlackPackages = jsonObject.optJSONArray("thirdAppBlackPackages");
                if (thirdAppBlackPackages != null) {
                    for (int i = 0; i < thirdAppBlackPackages.length(); i++) {
                        thirdAppBlackList.add(thirdAppBlackPackages.optString(i));
                    }
                }
                JSONArray systemAppBlackPackages = jsonObject.optJSONArray("systemAppBlackPackages");
                if (systemAppBlackPackages != null) {
                    for (int i = 0; i < systemAppBlackPackages.length(); i++) {
                        systemAppBlackList.add(systemAppBlackPackages.optString(i));
                    }
                }

                JSONArray miuiAppPackages = jsonObject.optJSONArray("miuiAppPackages");
                if (miuiAppPackages != null) {
                    for (int i = 0; i < miuiAppPackages.length(); i++) {
                        miuiAppList.add(miuiAppPackages.optString(i));
                    }
                }
            } catch (Exception e) {
                Slog.e(TAG, "updateCloudData error :", e);
            }
        } else {
            // No cloud data: restore defaults, with every ANR-skip property and trace optimization
            // turned on.
            try {
                isEnable = true;
                localEnable = true;
                mSkipDeprecatedSdk = checkRom();
                mSkipDeprecatedAbi = checkRom();
                Settings.System.putString(mContext.getContentResolver(), KEY_ENABLE, "1");
                SystemProperties.set("persist.sys.traceopt", "1");
                SystemProperties.set(SYSPROP_SKIP_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_THIRDPART_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_SYSTEM_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_INPUT_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_APP_REQUEST_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_STARTUP_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_SERVICE_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_BROADCAST_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_CONTENT_PROVIDER_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_FOREGROUND_SERVICE_ANR, "1");
                SystemProperties.set(SYSPROP_SKIP_JOB_ANR, "1");
            } catch (Exception ex) {
                Slog.e(TAG, "reset enable error :", ex);
            }
        }
        publishCloudLists(cloudMap, thirdAppBlackList, systemAppBlackList, miuiAppList);
    }

    /**
     * Swaps in the four collections. Each field is volatile, so a reader sees a new one once
     * assigned, though two fields read one after the other may come from different reloads.
     */
    private void publishCloudLists(ConcurrentHashMap<String, CloudBean> cloudMap, List thirdAppBlackList,
            List systemAppBlackList, List miuiAppList) {
        mCloudMap = cloudMap;
        mThirdAppBlackList = thirdAppBlackList;
        mSystemAppBlackList = systemAppBlackList;
        mMiuiAppList = miuiAppList;
    }

    /**
     * Appends at most one FLAG_COMPATIBLE to the start arguments of a launching package. Returns
     * without change when the command gate is off, when the package is null, or when the package
     * manager could not be obtained.
     */
    public void addArguments(List<String> list, String packageName, int uid) {
        if (mContext == null || !mCmdEnable) {
            return;
        }
        String compatibleStr = null;
        String localCmdListStr = null;
        IPackageManager pm = null;
        try {
            // Both settings are read on every launch, so edits apply to the next start without a
            // reload.
            localCmdListStr = Settings.System.getString(mContext.getContentResolver(), KEY_CMD_LIST);
            compatibleStr = Settings.System.getString(mContext.getContentResolver(), KEY_LOCAL);
            pm = AppGlobals.getPackageManager();
        } catch (Exception getCpeEx) {
            Slog.e(TAG, "local error :", getCpeEx);
        }
        if (packageName == null || pm == null) {
            return;
        }
        try {
            // When the analytics package itself starts, the track service bind is posted to the
            // worker thread.
            if (!hasBindTrackService && "com.miui.analytics".equals(packageName) && !cpeOneTrackManager.isBind()) {
                Slog.i(TAG, "start bind trackService");
                hasBindTrackService = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cpeOneTrackManager.bindTrackService();
                    }
                });
            }
        } catch (Exception be) {
            Slog.e(TAG, "start bind trackService error:", be);
        }
        try {
            // Looks up the installed version for the user that owns uid; any exception here or
            // below is logged by the final catch.
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0L, UserHandle.getUserId(uid));

            // Order of precedence: command list, cloud config, local app list
            String cmdMatchStr = packageName + ":" + pInfo.versionCode;
            // Example: cmdMatchStr "com.example:42" matches the list "com.other:7,com.example:42"
            // because one entry equals it. The command list applies even when the cloud "enable"
            // flag is off.
            if (!TextUtils.isEmpty(localCmdListStr)) {
                String[] cmdArray = localCmdListStr.split(SPLIT_VERSION_CODE);
                for (int i = 0; i < cmdArray.length; i++) {
                    if (cmdArray[i].equals(cmdMatchStr)) {
                        list.add(FLAG_COMPATIBLE);
                        Slog.i(TAG, "cpe_cmd:" + packageName);
                        return;
                    }
                }
            }

            // Cloud switched off: neither cloud entries nor the local list are consulted.
            if (!isEnable) {
                return;
            }
            // Local entries are matched with contains; e.g. matchStr 'com.a:5:1:' is found in
            // 'com.a:5:1:extra' but not in 'com.a:50:1:' or 'com.a:5:0:'.
            String matchStr = packageName + ":" + pInfo.versionCode + ":" + IS_COMPATIBLE + ":";
            CloudBean bean = mCloudMap.get(packageName);
            if (bean != null) {
                // "2" applies to every version without a version check.
                if (CLOUD_ALWAYS_ENABLE.equals(bean.enabled)) {
                    list.add(FLAG_COMPATIBLE);
                    Slog.i(TAG, "cpe_cloud:" + packageName);
                    // Tracking is posted to the worker and sent only when the nice name equals the
                    // package, so processes with another nice name send no event.
                    if (list.contains(NICE_NAME + packageName)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                singleTack(packageName, String.valueOf(pInfo.versionCode), pInfo.versionName, TRACK_TYPE_CLOUD);
                            }
                        });
                    }
                    return;
                } else {
                    // "-1" blocks the package outright, the local list included.
                    if (CLOUD_ALWAYS_DISABLE.equals(bean.enabled)) {
                        return;
                    }
                    // E.g. versionCode '42,43', enabled '1' and installed version 43 add the flag;
                    // with enabled '0' the match returns with no flag and skips the local list. If
                    // no version matches, control falls through to the local list.
                    if (!TextUtils.isEmpty(bean.versionCode)) {
                        String[] vc = bean.versionCode.split(SPLIT_VERSION_CODE);
                        for (int j = 0; j < vc.length; j++) {
                            if (String.valueOf(pInfo.versionCode).equals(vc[j])) {
                                if (IS_COMPATIBLE.equals(bean.enabled)) {
                                    list.add(FLAG_COMPATIBLE);
                                    Slog.i(TAG, "cpe_cloud:" + packageName);
                                    if (list.contains(NICE_NAME + packageName)) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                singleTack(packageName, String.valueOf(pInfo.versionCode), pInfo.versionName, TRACK_TYPE_CLOUD);
                                            }
                                        });
                                    }
                                }
                                return;
                            }

                        }
                    }
                }
            }

            // The local list is reached only when no earlier source decided, and the cloud can
            // turn it off.
            if (!localEnable) {
                return;
            }
            if (!TextUtils.isEmpty(compatibleStr)) {
                String[] stringArray = compatibleStr.split(SPLIT_COMPATIBLE);
                for (int i = 0; i < stringArray.length; i++) {
                    if (stringArray[i].contains(matchStr)) {
                        list.add(FLAG_COMPATIBLE);
                        Slog.i(TAG, "cpe_local:" + packageName);
                        if (list.contains(NICE_NAME + packageName)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    singleTack(packageName, String.valueOf(pInfo.versionCode), pInfo.versionName, TRACK_TYPE_LOCAL);
                                }
                            });
                        }
                        return;
                    }
                }

            }

        } catch (Exception e) {
            Slog.e(TAG, "add error :", e);
        }
    }

    /**
     * Builds one flat JSON event holding package, version code, version name and source type
     * ('cpe_cloud' or 'cpe_local') and passes its string to the track manager; errors are only
     * logged.
     */
    private void singleTack(String pkn, String vc, String vn, String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TRACK_EVENT_NAME_KEY, TRACK_EVENT_NAME_VALUE);
            jsonObject.put(TRACK_APP_PKN_KEY, pkn);
            jsonObject.put(TRACK_APP_VC_KEY, vc);
            jsonObject.put(TRACK_APP_VN_KEY, vn);
            jsonObject.put(TRACK_TYPE_KEY, type);
            cpeOneTrackManager.track(jsonObject.toString());
        } catch (Exception e) {
            Slog.e(TAG, "single track error:", e);
        }

    }


    /**
     * Returns true (show) for the fixed test packages; otherwise the dialog shows only when
     * neither the local property nor the cloud-driven flag asks to skip it.
     */
    public boolean isMiuiShowDeprecatedSdkDialog(String packageName) {

        if (isDeprecatedSdkCts(packageName)) {
            return true;
        }

        return !SystemProperties.getBoolean(LOCAL_PROPERTY, false) && !mSkipDeprecatedSdk;
    }

    /**
     * Same as the SDK check but uses the ABI property and flag; it shares the same test package
     * list.
     */
    public boolean isMiuiShowDeprecatedAbiDialog(String packageName) {

        if (isDeprecatedSdkCts(packageName)) {
            return true;
        }

        return !SystemProperties.getBoolean(LOCAL_ABI_PROPERTY, false) && !mSkipDeprecatedAbi;
    }


    /**
     * Exact-name match against five fixed package names; null matches none of them.
     */
    private boolean isDeprecatedSdkCts(String packageName) {
        return CTS_DEPRECATED_SDK_PACKAGE_NAME.equals(packageName)
                || CTS_DEPRECATED_ABI_PACKAGE_NAME.equals(packageName)
                || CTS_PERMISSION_NAME.equals(packageName)
                || CTS_PERMISSION_USE_NAME.equals(packageName)
                || CTS_PERMISSIONCONTROLLER_NAME.equals(packageName);
    }


    /**
     * Takes effect on the next addArguments call. It only sets the field, so a new instance starts
     * again from the checkRom() default.
     */
    public void setCmdEnable(boolean enable) {
        this.mCmdEnable = enable;
    }

    public boolean getCmdEnable() {
        return this.mCmdEnable;
    }

    /**
     * Requires initialize to have created handler. The write happens later on the worker thread,
     * so an immediate getLocalCmdList may still return the old value. Entries must be
     * 'package:versionCode' joined by ',', which addArguments compares exactly.
     */
    public void updateLocalCmdList(final String dataString) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Slog.i(TAG, "updateLocalCmdList" + dataString);
                Settings.System.putString(mContext.getContentResolver(), KEY_CMD_LIST, dataString);

            }
        });

    }

    /**
     * Writes an empty string rather than null; addArguments treats both as having no list.
     */
    public void clearLocalCmdList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Slog.i(TAG, "clearLocalCmdList");
                Settings.System.putString(mContext.getContentResolver(), KEY_CMD_LIST, "");

            }
        });

    }

    /**
     * Reads settings directly on the caller's thread, so it does not wait for writes still pending
     * from the two methods above.
     */
    public String getLocalCmdList() {
        return Settings.System.getString(mContext.getContentResolver(), KEY_CMD_LIST);
    }

    /**
     * Exact match against the last published cloud array; empty until the first reload that
     * carries the array, and empty again while cloud 'enable' is "0".
     */
    @Override
    public boolean checkThirdAppBlackList(String packageName) {
        return mThirdAppBlackList.contains(packageName);
    }

    @Override
    public boolean checkSystemAppBlackList(String packageName) {
        return mSystemAppBlackList.contains(packageName);
    }

    @Override
    public boolean isCloudSystemApp(String packageName) {
        return mMiuiAppList.contains(packageName);
    }

    /**
     * Default for the command gate and both dialog skip flags, so on any other region or build
     * these start off until cloud data says otherwise.
     */
    private boolean checkRom() {
        return Build.checkRegion("CN") && !android.os.Build.VERSION.INCREMENTAL.endsWith("DPP");
    }

    /**
     * One parsed packages entry: versionCode is the raw comma list and enabled is the raw second
     * field, both kept as strings and compared as text in addArguments.
     */
    class CloudBean {
        String packageName;
        String versionCode;
        String enabled;

        public CloudBean(String pkn, String vc, String enabled) {
            this.packageName = pkn;
            this.versionCode = vc;
            this.enabled = enabled;
        }
    }
}
