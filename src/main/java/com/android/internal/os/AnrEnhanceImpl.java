/*
 * Decides whether the dialog for an ANR should be skipped for a given app, using system
 * properties, a region and build check, fixed package lists and the text of the ANR report.
 * skipUnrecoverableAnrDialog is the only entry point. It first rules out a disabled feature, the
 * listed test packages and an empty report. It then combines a report classifier with a
 * third-party check and a system-app check, each gated by its own persist.sys property. Every
 * property read defaults to true, so with no properties set only the region, build and package
 * checks limit the result. Nothing is cached, and each call reads the properties afresh.
 */
package com.android.internal.os;

import android.content.pm.ApplicationInfo;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.os.Build;

public class AnrEnhanceImpl extends AnrEnhanceStub {

    private static final String TAG = "AnrEnhanceImpl";

    /**
     * Master switch read by isEnable; the per-category skip properties below only take effect
     * while it is true or unset.
     */
    private static final String SYSPROP_SKIP_ANR = "persist.sys.skip_anr_dialog";
    private static final String SYSPROP_SKIP_APP_REQUEST_ANR = "persist.sys.skip_app_request_anr";
    private static final String SYSPROP_SKIP_INPUT_ANR = "persist.sys.skip_input_anr";
    private static final String SYSPROP_SKIP_STARTUP_ANR = "persist.sys.skip_startup_anr";
    private static final String SYSPROP_SKIP_SERVICE_ANR = "persist.sys.skip_service_anr";
    private static final String SYSPROP_SKIP_BROADCAST_ANR = "persist.sys.skip_broadcast_anr";
    private static final String SYSPROP_SKIP_CONTENT_PROVIDER_ANR = "persist.sys.skip_content_provider_anr";
    private static final String SYSPROP_SKIP_FOREGROUND_SERVICE_ANR = "persist.sys.skip_foreground_service_anr";
    private static final String SYSPROP_SKIP_JOB_ANR = "persist.sys.skip_job_anr";
    private static final String SYSPROP_SKIP_THIRDPART_ANR = "persist.sys.skip_thirdpart_anr";
    private static final String SYSPROP_SKIP_SYSTEM_ANR = "persist.sys.skip_system_anr";

    private static final String CTS_ANR_TESTS_PACKAGE_NAME = "android.server.wm.activity";
    private static final String CTS_ANR_TESTS_SLOW_PACKAGE_NAME = ".unresponsive_activity_process";
    private static final String CTS_ANR_TESTS_RENDER_PACKAGE_NAME = ".render_process";
    private static final String CTS_ANR_TESTS_EMBEDDED_PACKAGE_NAME = "android.server.wm.app";
    private static final String CTS_PERMISSION_NAME = "android.permission3.cts";
    private static final String CTS_PERMISSION_USE_NAME = "android.permission3.cts.usepermission";
    private static final String CTS_PERMISSIONCONTROLLER_NAME = "com.android.permissioncontroller";
    private static final String CTS_ANR_ERROR_STATE_NAME = "com.android.app1";

    /**
     * Compared with List.contains, which uses equals, so the two entries starting with a dot match
     * only a package named exactly that string.
     */
    private static List<String> CTS_ANR_TESTS = new ArrayList<>(Arrays.asList(CTS_ANR_TESTS_EMBEDDED_PACKAGE_NAME,
            CTS_ANR_TESTS_PACKAGE_NAME, CTS_ANR_TESTS_RENDER_PACKAGE_NAME, CTS_ANR_TESTS_SLOW_PACKAGE_NAME));
    private static List<String> CTS_PERMISSION = new ArrayList<>(Arrays.asList(CTS_PERMISSION_NAME,
            CTS_PERMISSION_USE_NAME, CTS_PERMISSIONCONTROLLER_NAME));

    private static final String ANR_APP_REQUEST = "App requested";
    private static final String ANR_INPUT = "Input dispatching";
    private static final String ANR_APP_STARTUP = "failed to complete startup";
    private static final String ANR_SERVICE = "executing service";
    private static final String ANR_BROADCAST = "Broadcast of";
    private static final String ANR_CONTENTPROVIDER = "ContentProvider not";
    private static final String ANR_FOREGROUND_SERVICE = "Context.startForegroundService";
    private static final String ANR_JOB_BIND = "Timed out while trying to bind";
    private static final String ANR_JOB_START = "No response to onStartJob";
    private static final String ANR_JOB_STOP = "No response to onStopJob";
    private static final String ANR_JOB_NOTIFICATION = "required notification not provided";

    /**
     * Matched against the whole report with equals rather than as prefixes, so a job ANR counts
     * only when the report is exactly one of these four strings.
     */
    private static List<String> JOB_ANRS = new ArrayList<>(Arrays.asList(ANR_JOB_BIND, ANR_JOB_START,
                ANR_JOB_STOP, ANR_JOB_NOTIFICATION));

    /**
     * Packages here count as system apps in isSystemApp and are excluded by isThirdApp, whatever
     * their FLAG_SYSTEM bit says, unless the system block list check names them.
     */
    private static List<String> WHITE_LIST = new ArrayList<>(Arrays.asList("com.miui.screenrecorder",
            "com.miui.fm", "com.xiaomi.vipaccount", "com.miui.themestore", "com.miui.gallery",
            "com.android.soundrecorder", "com.baidu.input_mi", "com.android.providers.downloads.ui", "com.xiaomi.mibrain.speech",
            "com.miui.securitymanager", "com.mi.health", "cn.wps.moffice_eng.xiaomi.lite", "com.mfashiongallery.emag",
            "com.miui.player", "com.miui.miservice", "com.xiaomi.tinygame", "com.android.calendar", "com.miui.virtualsim",
            "com.miui.compass", "com.evlerio.phone.remotecontroller", "com.mipay.wallet", "com.xiaomi.shop", "com.iflytek.inputmethod.miui",
            "com.miui.newhome", "com.miui.notes", "com.miui.video", "com.miui.calculator", "com.xiaomi.youpin", "com.xiaomi.gamecenter",
            "com.miui.cleanmaster", "com.miui.weather2", "com.xiaomi.scanner", "com.evlerio.reader", "com.miui.mediaeditor", "com.android.email",
            "com.android.deskclock", "com.xiaomi.smarthome", "com.miui.huanji", "com.miui.newmidrive"));

    /**
     * All three conditions must hold; if any fails, skipUnrecoverableAnrDialog returns false
     * before the report is looked at.
     */
    private boolean isEnable() {
        // feature in CN
        return SystemProperties.getBoolean(SYSPROP_SKIP_ANR, true) && Build.checkRegion("CN")
                && !android.os.Build.VERSION.INCREMENTAL.endsWith("DPP");
    }

    private boolean isThirdAppEnable() {
        return SystemProperties.getBoolean(SYSPROP_SKIP_THIRDPART_ANR, true);
    }

    private boolean isSystemAppEnable() {
        return SystemProperties.getBoolean(SYSPROP_SKIP_SYSTEM_ANR, true);
    }

    /**
     * Third-party test: appid must lie in the application uid range (10000 to 19999) and
     * FLAG_SYSTEM must be clear. The package must also not be whitelisted, reported as a cloud
     * system app, or named by the third-party block list. A whitelisted package is therefore never
     * third-party, even when it is a plain installed app.
     */
    private boolean isThirdApp(ApplicationInfo info, int appid) {
        return !ZygoteConfigStub.getInstance().checkThirdAppBlackList(info.packageName)
                && appid >= android.os.Process.FIRST_APPLICATION_UID && appid <= android.os.Process.LAST_APPLICATION_UID
                && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                && !WHITE_LIST.contains(info.packageName)
                && !ZygoteConfigStub.getInstance().isCloudSystemApp(info.packageName);
    }

    /**
     * Mirror of isThirdApp: FLAG_SYSTEM, the whitelist or the cloud system list each qualify, but
     * the system block list overrides all three; no uid range is checked here.
     */
    private boolean isSystemApp(ApplicationInfo info) {
        return !ZygoteConfigStub.getInstance().checkSystemAppBlackList(info.packageName)
                && ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || WHITE_LIST.contains(info.packageName)
                || ZygoteConfigStub.getInstance().isCloudSystemApp(info.packageName));
    }

    /**
     * Classifies the report by its opening phrase, or by its ending for startup, and returns that
     * category's property, which defaults to true. Checks run in order and the first match wins;
     * text that matches none returns false. For example, "Input dispatching timed out ..." returns
     * persist.sys.skip_input_anr.
     */
    private boolean isUnrecoverableAnr(String report) {
        // App requested ANR
        if (report.startsWith(ANR_APP_REQUEST)) {
            return SystemProperties.getBoolean(SYSPROP_SKIP_APP_REQUEST_ANR, true);
        }
        // Input dispatching timed out
        if (report.startsWith(ANR_INPUT)) {
            return SystemProperties.getBoolean(SYSPROP_SKIP_INPUT_ANR, true);
        }

        // app startup ANR
        if (report.endsWith(ANR_APP_STARTUP)) {
            return SystemProperties.getBoolean(SYSPROP_SKIP_STARTUP_ANR, true);
        }

        // Service ANR
        if (report.startsWith(ANR_SERVICE)) {
            return SystemProperties.getBoolean(SYSPROP_SKIP_SERVICE_ANR, true);
        }
        // Broadcast ANR
        if (report.startsWith(ANR_BROADCAST)) {
            return SystemProperties.getBoolean(SYSPROP_SKIP_BROADCAST_ANR, true);
        }
        if (report.startsWith(ANR_CONTENTPROVIDER)) {
            return SystemProperties.getBoolean(SYSPROP_SKIP_CONTENT_PROVIDER_ANR, true);
        }
        // Context.startForegroundService() ANR
        if (report.startsWith(ANR_FOREGROUND_SERVICE)) {
            return SystemProperties.getBoolean(SYSPROP_SKIP_FOREGROUND_SERVICE_ANR, true);
        }
        if (JOB_ANRS.contains(report)) {
            return SystemProperties.getBoolean(SYSPROP_SKIP_JOB_ANR, true);
        }

        return false;
    }

    /**
     * Exact-name check against three sets (CTS_PERMISSION, the single error-state package and
     * CTS_ANR_TESTS), so the feature never applies to these packages.
     */
    private boolean isAnrTestsCts(String packageName) {
        return CTS_PERMISSION.contains(packageName)
                || CTS_ANR_ERROR_STATE_NAME.equals(packageName)
                || CTS_ANR_TESTS.contains(packageName);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either returns false here. The result
     * is true in two cases. The first is a third-party app whose report falls in a recognised
     * category while third-party skipping is on. The second is any system app while system
     * skipping is on, and that branch does not examine the report at all.
     */
    public boolean skipUnrecoverableAnrDialog(ApplicationInfo info, int uid, String report) {
        //skip close dialog for cts
        if (!isEnable() || isAnrTestsCts(info.packageName) || TextUtils.isEmpty(report)) {
            return false;
        }
        // Both branches give the app id of uid, because when the two app ids are equal either one
        // is the same value. For example, uid 1010123 gives app id 10123 once UserHandle.getAppId
        // strips the per-user part.
        final int appid = UserHandle.getAppId(info.uid) != UserHandle.getAppId(uid) ?
                UserHandle.getAppId(uid) : UserHandle.getAppId(info.uid);
        return (isUnrecoverableAnr(report) && isThirdApp(info, appid) && isThirdAppEnable())
                || (isSystemApp(info) && isSystemAppEnable());
    }
}
