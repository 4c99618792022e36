/*
 * Wraps the app-ops service for two custom ops, auto start and special broadcast, and reports a
 * system-property mode switch. It also decides whether a package name counts as a known test
 * package. A few names are exempt in every case. The fixed name set and the regex list apply only
 * while sTestPolicyEnabled is true. startWatchingTestPolicy seeds that flag from a global setting
 * and re-applies it on each change through fillOrClearTestPolicyList, which turns it on at once
 * but off only after a cancellable 15-second delay on the main-thread handler.
 */
package android.miui;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AppOpsUtils {
    private static final String TAG = "AppOpsUtils";

    /**
     * Written on the main-thread handler and read by isExceptionByTestPolicy on any thread, hence
     * volatile; starting at true makes the lists apply until startWatchingTestPolicy has read the
     * setting.
     */
    public static volatile boolean sTestPolicyEnabled = true;

    /**
     * Each pattern is tried with String.matches, which needs the whole name to match, so a leading
     * ^ or trailing $ changes nothing; the list is consulted only after the exact-name set misses.
     */
    public static final ArrayList<String> sTestPolicyRegex = new ArrayList<>();
    public static final Set<String> sTestPolicyPackages = new HashSet<>();
    static {
        //.cts. .gts.
        // eg: android.keystore.cts
        // eg: android.scopedstorage.gts
        sTestPolicyRegex.add(".*android.*[.][cg]ts.*");
        // eg: android.server.wm
        // eg: android.server.wm.app
        sTestPolicyRegex.add("^android[.]server[.]wm.*");
        // eg: androidx.test.tools.starter
        sTestPolicyRegex.add("^androidx[.]test[.]tools[.].*");
        // eg: android.security.sts
        // eg: android.security.sts.app
        sTestPolicyRegex.add("^android[.]security[.]sts[.].*");
        // eg: android.dynamicmime
        // eg: android.dynamicmime.testapp
        sTestPolicyRegex.add("^android[.]dynamicmime[.].*");
        // eg: android.appenumeration
        // eg: android.appenumeration.noaccess
        sTestPolicyRegex.add("^android[.]appenumeration[.].*");
        // eg: android.os.lib.app1
        // eg: android.os.lib.app2
        sTestPolicyRegex.add("^android[.]os[.]lib[.].*");
        // eg: com.android.bedstead.testapp.CarouselApp
        sTestPolicyRegex.add("^com[.]android[.]bedstead[.]testapp.*");
        // eg: com.android.tests.sandboxservice.inprocess
        sTestPolicyRegex.add("^com[.]android[.]test(s)?[.].*(sandbox|otification).*");
        // eg: com.android.app1
        sTestPolicyRegex.add("^com[.]android[.]app\\d$");
        // eg: com.android.app.api32
        // eg: com.android.app.api36
        sTestPolicyRegex.add("^com[.]android[.]app[.]api[\\d]+$");
        // eg: com.google.android.assist.app30
        sTestPolicyRegex.add("^com[.]google[.]android[.]assist[.]app[\\d]+$");
        // eg: com.google.android.gts.armeabi
        sTestPolicyRegex.add("^com[.]google[.]android[.].*gts$");
        // eg: android.app.fgs.testhelper
        sTestPolicyRegex.add("^android[.]app[.]fgs.*testhelper.*");

        // Set entries match whole names only, so a listed name does not cover its sub-packages:
        // android.os.app does not exempt android.os.app.foo, which also fails every regex.
        sTestPolicyPackages.add("android.accessmicrophoneapp");
        sTestPolicyPackages.add("android.accessmicrophoneapp2");
        sTestPolicyPackages.add("android.accessmicrophoneapplocationprovider");
        sTestPolicyPackages.add("android.admin.app");
        sTestPolicyPackages.add("android.adpf.hintsession.app");
        sTestPolicyPackages.add("android.app.stubs");
        sTestPolicyPackages.add("android.applocationproviderwithsummary");
        sTestPolicyPackages.add("android.appthataccessescameraandmic");
        sTestPolicyPackages.add("com.android.photopicker.tests");
        sTestPolicyPackages.add("android.appthataccessesmic");
        sTestPolicyPackages.add("android.appthatisnotlocationprovider");
        sTestPolicyPackages.add("android.backup.permission");
        sTestPolicyPackages.add("android.backup.permission22");
        sTestPolicyPackages.add("android.dynamicmime.testapp");
        sTestPolicyPackages.add("android.externalservice.service");
        sTestPolicyPackages.add("android.harmfulappwarning.testapp");
        sTestPolicyPackages.add("android.healthconnect.test.app");
        sTestPolicyPackages.add("android.media.cujlargetest.cts");
        sTestPolicyPackages.add("android.nativemedia.aaudio");
        sTestPolicyPackages.add("android.os.app");
        sTestPolicyPackages.add("android.os.inattentivesleeptests");
        sTestPolicyPackages.add("android.os.procfs");
        sTestPolicyPackages.add("android.provider.cts.media");
        sTestPolicyPackages.add("android.server.biometrics");
        sTestPolicyPackages.add("android.theme.app");
        sTestPolicyPackages.add("android.tradefed.contentprovider");
        sTestPolicyPackages.add("android.videoencoding.app");
        sTestPolicyPackages.add("android.videoencodingmin.app");
        sTestPolicyPackages.add("androidx.test.services");
        sTestPolicyPackages.add("com.afwsamples.testdpc");
        sTestPolicyPackages.add("com.android.captiveportallogin.tests");
        sTestPolicyPackages.add("com.android.compatibility.common.deviceinfo");
        sTestPolicyPackages.add("com.android.delayed_start");
        sTestPolicyPackages.add("com.android.Delegate");
        sTestPolicyPackages.add("com.android.DevicePolicyManagerRoleHolder");
        sTestPolicyPackages.add("com.android.microdroid.test");
        sTestPolicyPackages.add("com.android.microdroid.vmshare_app");
        sTestPolicyPackages.add("com.android.RemoteAccountAuthenticator");
        sTestPolicyPackages.add("com.android.tests.silentupdate");
        sTestPolicyPackages.add("com.android.testutils.connectivitypreparer");
        sTestPolicyPackages.add("com.android.tradefed.utils.wifi");
        sTestPolicyPackages.add("com.appthatcanreadfromclipboard");
        sTestPolicyPackages.add("com.drawelements.deqp");
        sTestPolicyPackages.add("com.example.helloworld");
        sTestPolicyPackages.add("com.google.android.app.stubs");
        sTestPolicyPackages.add("com.google.android.dialer.helper");
        sTestPolicyPackages.add("com.google.android.wvts");
        sTestPolicyPackages.add("com.google.devtools.mobileharness.platform.android.app.binary.wifiutil");
        sTestPolicyPackages.add("com.google.gts.readlog");
        sTestPolicyPackages.add("com.google.snippet.wifi.aware");
        sTestPolicyPackages.add("com.google.snippet.wifi.direct");
        sTestPolicyPackages.add("org.opencv.engine");
        sTestPolicyPackages.add("com.android.nfc.emulator");
        sTestPolicyPackages.add("com.android.nfc.reader");
        sTestPolicyPackages.add("android.recognitionservice.service");
        sTestPolicyPackages.add("android.resources.registerresourcepaths1");
        sTestPolicyPackages.add("android.resources.registerresourcepaths2");

        sTestPolicyPackages.add("com.google.android.contextualsearchinteractive.app1");
        sTestPolicyPackages.add("com.google.security.wycheproof");

        sTestPolicyPackages.add("com.google.android.mobly.snippet.uiautomator");
        sTestPolicyPackages.add("com.google.android.cellbroadcastreceiver");

        sTestPolicyPackages.add("com.google.android.setupwizardinteractive");

        sTestPolicyPackages.add("android.adservices.debuggablects");
        sTestPolicyPackages.add("com.android.healthconnect.controller.tests.deletion");
        sTestPolicyPackages.add("com.android.cellbroadcastreceiver.tests.compliancetests");
        sTestPolicyPackages.add("com.google.android.appvisibility.testapp");
        sTestPolicyPackages.add("com.google.snippet.connectivity");
        sTestPolicyPackages.add("android.voiceinteraction.service");

        sTestPolicyPackages.add("android.packageinstaller.multiusercontentprovider.initial");
        sTestPolicyPackages.add("android.permission.cts.appthataccesseslocation");
        sTestPolicyPackages.add("com.test.sdk1_1");
        sTestPolicyPackages.add("com.test.sdk.user");
        sTestPolicyPackages.add("com.android.test.cantsavestate2");
        sTestPolicyPackages.add("com.test.sdk2_2");
        sTestPolicyPackages.add("foo.bar.baz");
        sTestPolicyPackages.add("com.android.coretests.apps.testapp");
        sTestPolicyPackages.add("com.android.wedged_start");
        sTestPolicyPackages.add("android.packageinstaller.unprotectedcontentprovider");
        sTestPolicyPackages.add("android.largeapk.app");
        sTestPolicyPackages.add("com.android.angle.allowlist.overlay");
        sTestPolicyPackages.add("android.compat.testing.app");

        sTestPolicyPackages.add("com.google.android.pseudolauncheractivity");
        sTestPolicyPackages.add("com.google.android.suspendapps.suspendtestapp");
        sTestPolicyPackages.add("com.android.microdroid.helper");
        sTestPolicyPackages.add("android.accessemergencylocationapp");
        sTestPolicyPackages.add("com.google.android.contextualsearch.app1");
        sTestPolicyPackages.add("android.app.usage.app");

        sTestPolicyPackages.add("android.platform.test.profile");
        sTestPolicyPackages.add("com.google.android.app1");

        sTestPolicyPackages.add("android.voicesettings.service");
        sTestPolicyPackages.add("android.health.connect.controller.test.app");

        sTestPolicyPackages.add("android.contextualsearch.caller");
        sTestPolicyPackages.add("android.memunreachable.app.debuggable");
        sTestPolicyPackages.add("com.android.profiling.tests");
        sTestPolicyPackages.add("android.voiceinteraction.norecognition");
        sTestPolicyPackages.add("com.drawelements.deqp");
    }

    /**
     * The what value tagging the delayed disable message, so removeMessages can cancel a pending
     * disable without touching other messages on the shared main-thread handler.
     */
    public static final int MSG_TEST_POLICY = 10001;
    public static final String ADB_NOTIFICATION_SHOWN = "adb_notification_shown";
    /**
     * Content URI of the global setting, observed by startWatchingTestPolicy so each write to it
     * re-evaluates the test policy.
     */
    public static final Uri URI_ADB_NOTIFICATION_SHOWN = Settings.Global.getUriFor(ADB_NOTIFICATION_SHOWN);

    /**
     * Resolves the uid in the user of the current Binder caller, or of this process outside a
     * Binder call. It then sets the auto start mode: true maps to MODE_ALLOWED and false to
     * MODE_ERRORED. MATCH_UNINSTALLED_PACKAGES lets the lookup also find packages that are
     * uninstalled but still known to the package manager. An unknown package is logged and its
     * mode is left unchanged.
     */
    public static void setApplicationAutoStart(Context context, String packageName, boolean enabled) {
        int uid;
        try {
            PackageManager pm = context.getPackageManager();
            uid = pm.getPackageUidAsUser(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES,
                    UserHandle.getUserId(Binder.getCallingUid()));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't obtain the uid for package: " + packageName, e);
            return;
        }
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // 10008: auto start op
        aom.setMode(10008, uid, packageName, enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Same uid lookup as the setter, but it only reads the current mode; an unknown package yields
     * MODE_IGNORED instead of an exception.
     */
    public static int getApplicationAutoStart(Context context, String packageName) {
        int uid;
        try {
            PackageManager pm = context.getPackageManager();
            uid = pm.getPackageUidAsUser(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES,
                    UserHandle.getUserId(Binder.getCallingUid()));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't obtain the uid for package: " + packageName, e);
            return AppOpsManager.MODE_IGNORED;
        }
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return aom.checkOpNoThrow(10008, uid, packageName);
    }

    /**
     * Overload for callers that already hold the uid: the package manager lookup is skipped and
     * the uid is passed through as given.
     */
    public static int getApplicationAutoStart(Context context, String packageName, int uid) {
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return aom.checkOpNoThrow(10008, uid, packageName);
    }

    /**
     * Unlike the check overloads, noteOpNoThrow records this access against the op, with no
     * attribution tag and msg as the note message, and returns the resulting mode rather than
     * throwing when denied.
     */
    public static int noteApplicationAutoStart(Context context, String packageName, int uid, String msg) {
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return aom.noteOpNoThrow(10008, uid, packageName, null, msg);
    }

    /**
     * Reads the special broadcast mode for a known uid and package without recording an access.
     */
    public static int getApplicationSpecialBroadcast(Context context, String packageName, int uid, String msg) {
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // 10007: special broadcast op
        return aom.checkOpNoThrow(10007, uid, packageName);
    }

    /**
     * The property default is true unless ro.miui.cts is "1", and the result is its negation.
     * Example: with neither property set, the default is true and the method returns false; with
     * ro.miui.cts set to "1" and the persist property unset, the default is false and it returns
     * true.
     */
    public static boolean isXOptMode() {
        return !SystemProperties.getBoolean("persist.sys.miui_optimization", !"1".equals(SystemProperties.get("ro.miui.cts")));
    }

    /**
     * Removes any pending MSG_TEST_POLICY first, so the last call wins. Enabling takes effect at
     * once, while disabling is only queued for 15 seconds (15000 ms). Example: a disable at t=0
     * followed by an enable at t=5 s leaves the flag true, because the enable removed the queued
     * message before it ran.
     */
    public static void fillOrClearTestPolicyList(Handler handler, boolean enabled) {
        handler.removeMessages(MSG_TEST_POLICY);
        if (enabled) {
            sTestPolicyEnabled = true;
        } else {
            // Tagged with MSG_TEST_POLICY so a later call can cancel the pending disable
            Message msg = Message.obtain(handler, () -> {
                sTestPolicyEnabled = false;
            });
            msg.what = MSG_TEST_POLICY;
            handler.sendMessageDelayed(msg, TimeUnit.SECONDS.toMillis(15));
        }
    }

    public static void startWatchingTestPolicy(Context context) {
        // A missing setting defaults to 1, so the policy starts enabled; any value other than 1
        // counts as disabled.
        boolean enabled = Settings.Global.getInt(context.getContentResolver(), ADB_NOTIFICATION_SHOWN, 1) == 1;
        // The current value is applied before the observer is registered, since the observer fires
        // only on later changes.
        fillOrClearTestPolicyList(context.getMainThreadHandler(), enabled);
        // notifyForDescendants is false, so only this exact setting URI triggers onChange;
        // callbacks run on the main-thread handler, which also holds the delayed disable message.
        context.getContentResolver().registerContentObserver(URI_ADB_NOTIFICATION_SHOWN, false, new ContentObserver(context.getMainThreadHandler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Re-reads the setting rather than relying on uri or selfChange, with the same
                // default of 1.
                boolean enabled = Settings.Global.getInt(context.getContentResolver(),
                        ADB_NOTIFICATION_SHOWN, 1) == 1;
                fillOrClearTestPolicyList(context.getMainThreadHandler(), enabled);
            }
        });
    }

    // Whether the package is a known test package exempted from the policy
    public static boolean isExceptionByTestPolicy(String callingPackage) {
        // Null or empty names are not exempt, which also keeps null away from the later set lookup
        // and matches calls.
        if (TextUtils.isEmpty(callingPackage)) {
            return false;
        }
        // These four names are checked before the flag, so they stay exempt even while
        // sTestPolicyEnabled is false.
        if ("com.android.cts.verifier".equals(callingPackage) ||
                "com.google.android.usb.gts".equals(callingPackage) ||
                "com.google.android.gts.usb.interactive".equals(callingPackage) ||
                "com.android.cts.permissionapp".equals(callingPackage)) {
            return true;
        }
        // With the policy off, only the four names above pass, and both the set and the regexes
        // are skipped.
        if (!sTestPolicyEnabled) {
            return false;
        }
        if (sTestPolicyPackages.contains(callingPackage)) {
            return true;
        }
        // Trace for android.keystore.cts against the first pattern: the leading .* matches nothing
        // and android matches. The next .* takes .keystore, [.] takes the dot and [cg]ts takes
        // cts, so the name passes.
        for (String regex : sTestPolicyRegex) {
            // Patterns with \d$ allow a single trailing digit only: com.android.app1 matches, but
            // com.android.app12 does not.
            if (callingPackage.matches(regex)) {
                return true;
            }
        }
        return false;
    }
}
