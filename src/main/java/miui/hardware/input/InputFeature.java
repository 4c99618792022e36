/*
 * Answers device-capability questions for input features. Most answers come from fixed sets of
 * device codenames checked against Build.DEVICE, or from system properties, and are computed once
 * when the class loads. Others ask the package manager at call time about installed packages,
 * their manifest meta-data or system features. A single instance, obtained through getInstance,
 * holds a Context that only init() uses. init() writes handwriting, partial-screenshot and
 * native-handwriting defaults into system properties and secure settings. The static queries need
 * no instance, and most package-manager queries return false when a lookup throws.
 */
package miui.hardware.input;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Slog;

import java.util.Set;

import miui.os.Build;
import miui.util.DeviceLevel;

public class InputFeature {
    private static final String TAG = "InputFeature";

    public static final String PARTIAL_SCREENSHOT_SUPPORT_PROP_KEY = "persist.sys.partial.screenshot.support";
    public static final String NATIVE_HANDWRITING_SUPPORT_SETTINGS_KEY = "support_native_handwriting";

    @Deprecated
    private static final Set<String> DEVICE_HAND_WRITING = Set.of(
    );

    private static final Set<String> DEVICE_GAMEPAD = Set.of(
            "turner",
            "dali");

    /**
     * True when the device codename is in this set, or on any tablet running an international
     * build. The value is fixed at class load, so later calls always see the same answer.
     */
    private static final boolean SUPPORT_NATIVE_HANDWRITING = Set.of(
            "dagu",
            "elish",
            "nabu",
            "enuma",
            "liuqin",
            "pipa",
            "yudi",
            "sheng",
            "dizi",
            "ruan",
            "muyu",
            "uke",
            "jinghu",
            "koto",
            "taiko",
            "violin",
            "turner",
            "piano",
            "yupei"
    ).contains(Build.DEVICE) || (Build.IS_TABLET && Build.IS_INTERNATIONAL_BUILD);

    /**
     * Any device that supports native handwriting also counts as supporting handwriting, because
     * of the OR with SUPPORT_NATIVE_HANDWRITING.
     */
    private static final boolean SUPPORT_HANDWRITING = DEVICE_HAND_WRITING.contains(Build.DEVICE) || SUPPORT_NATIVE_HANDWRITING;

    // 启动平板默认关闭机身触控板的点击模式
    public static final Set<String> TOUCHPAD_DEFAULT_TAP_OFF = Set.of(
            "yudi",
            "sheng");
    // 启动BLE键盘默认打开背光补光
    public static final Set<String> KEYBOARD_AUTO_BRIGHTNESS_DEFAULT_ON = Set.of(
            "muyu",
            "uke",
            "jinghu",
            "piano",
            "yupei"
    );

    private static final boolean SUPPORT_GAMEPAD = DEVICE_GAMEPAD.contains(Build.DEVICE);

    /**
     * The empty default means an unset region property compares unequal, so the flag reads false.
     */
    public static final boolean IS_SUPPORT_KDDI = "jp_kd".equals(SystemProperties.get("ro.miui.customized.region", ""));

    // Global power menu guide v2
    public static final boolean supportGlobalPowerGuide_V2 = true;

    // 全尺寸键盘机型
    public static final Set<String> KEYBOARD_FULLSIZE = Set.of("yudi", "sheng", "jinghu", "violin");

    // platform support dynamic aperture camera
    private static final boolean VARIABLE_APERTURE_SUPPORT =
                            SystemProperties.getBoolean("persist.vendor.camera.IsVariableApertureSupported",false);

    // camera street mode support
    private static final boolean CAMERA_STREET_MODE_SUPPORT =
                            SystemProperties.getBoolean("persist.vendor.camera.IsStreetModeSupported",false);

    public static final boolean INCLUDE_LONG_PRESS_HOME_NO_UI_CODE = Build.IS_INTERNATIONAL_BUILD;

    private static final Set<String> HANDLE_PHOTO_SUPPORT_DEVICES = Set.of("aurora","xuanyuan","nezha");

    // Special projects that do not detect the magnetic interference function of the PAD keyboard
    private static final Set<String> PAD_CASE_CHECK_NOT_SUPPORT_DEVICE = Set.of("turner");

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile InputFeature sInstance;

    private final Context mContext;

    /**
     * The unlocked check skips synchronization once the instance exists, and the second check
     * inside the lock stops two racing threads from both constructing one. The Context from the
     * first caller is kept, and contexts passed by later callers are ignored.
     */
    public static InputFeature getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InputFeature.class) {
                if (sInstance == null) {
                    sInstance = new InputFeature(context);
                }
            }
        }
        return sInstance;
    }

    private InputFeature(Context context) {
        this.mContext = context;
    }

    /**
     * Needs a Context whose content resolver can write secure settings for the current user,
     * because the native-handwriting step writes there.
     */
    public void init() {
        setUpHandWritingDefault();

        setUpPartialScreenshotSupport();

        setupNativeHandwritingSupport();
    }

    private void setUpHandWritingDefault() {
        if (DEVICE_HAND_WRITING.contains(Build.DEVICE)) {
            Slog.d(TAG, "This device handwriting default open");
            SystemProperties.set("persist.sys.handwriting.enable.default", "true");
        }
    }

    private void setUpPartialScreenshotSupport() {
        // Writes "true" unless DeviceLevel reports lite version 2. For example, a lite version of
        // 0 writes "true" and 2 writes "false".
        SystemProperties.set(PARTIAL_SCREENSHOT_SUPPORT_PROP_KEY, Boolean.toString(DeviceLevel.getMiuiLiteVersion() != 2));
    }

    private void setupNativeHandwritingSupport() {
        if (SUPPORT_NATIVE_HANDWRITING) {
            Slog.w(TAG, "This device support native handwriting");
            // Writes 1 only on supported devices. On other devices the setting is left as it was,
            // not set to 0.
            Settings.Secure.putIntForUser(mContext.getContentResolver(), NATIVE_HANDWRITING_SUPPORT_SETTINGS_KEY, 1, UserHandle.USER_CURRENT);
        }
    }

    public static boolean supportNativeHandwriting(){
        return SUPPORT_NATIVE_HANDWRITING;
    }

    public static boolean supportHandwriting() {
        return SUPPORT_HANDWRITING;
    }
    
    public static boolean supportPhotoHandle(){
        return HANDLE_PHOTO_SUPPORT_DEVICES.contains(Build.DEVICE);
    }

    public static boolean isNotSupportPadCaseCheck() {
        return PAD_CASE_CHECK_NOT_SUPPORT_DEVICE.contains(Build.DEVICE);
    }

    /**
     * Returns 0 for devices in the tap-off set and 1 for every other device. For example, yudi
     * gives 0 and dizi gives 1.
     */
    public static int getTouchpadTapDefaultValue() {
        return !TOUCHPAD_DEFAULT_TAP_OFF.contains(Build.DEVICE) ? 1 : 0;
    }

    /**
     * Opposite polarity to the touchpad default: 1 only for listed devices, 0 otherwise.
     */
    public static int getKeyboardAutoBrightnessDefaultValue() {
        return KEYBOARD_AUTO_BRIGHTNESS_DEFAULT_ON.contains(Build.DEVICE) ? 1 : 0;
    }

    /**
     * Returns a boolean, true when the device is in the full-size keyboard set.
     */
    public static boolean getKeyboardSize() {
        return KEYBOARD_FULLSIZE.contains(Build.DEVICE);
    }

    public static boolean isSingleBleKeyboard() {
        return "dizi".equals(Build.DEVICE) || "ruan".equals(Build.DEVICE);
    }

    public static boolean isGestureLibraryEnabled() {
        // 目前都使用手势库优先
        return true;
    }

    /**
     * True if either camera property is set; both read false when the property is absent.
     */
    public static boolean supportCameraStreetMode() {
        return VARIABLE_APERTURE_SUPPORT || CAMERA_STREET_MODE_SUPPORT;
    }

    /**
     * Needs the constant flag and a shortcut meta-data version of at least 1 in the named package.
     * A missing key reads as -1 and fails. A missing package or a null meta-data bundle throws,
     * which is caught and gives false.
     */
    public static boolean supportGlobalPowerGuide_V2() {
        if (supportGlobalPowerGuide_V2) {
            try {
                ApplicationInfo appInfo = ActivityThread.currentApplication().getPackageManager().getApplicationInfo("com.miui.securitycore", PackageManager.GET_META_DATA);
                int version = appInfo.metaData.getInt("miuiShortCutVersion", -1);
                Slog.i(TAG, "supportGlobalPowerGuide_V2 version: " + version);
                if (version >= 1) {
                    return true;
                }
            } catch (Exception e) {
                Slog.i(TAG, "supportGlobalPowerGuide_V2 has error: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * True when the named package is installed. Only NameNotFoundException is caught, so other
     * exceptions reach the caller. A null application context or a null package manager falls
     * through to false.
     */
    public static boolean supportGemini() {
        try {
            Context context = ActivityThread.currentApplication();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    PackageInfo packageInfo = pm.getPackageInfo("com.google.android.apps.bard", 0);
                    if (packageInfo != null) {
                        return true;
                    }
                }
            } else {
                Slog.d(TAG, "get context fail");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // unsupport gemini
        }
        return false;
    }

    /**
     * Two checks in order. First the voice-assist package must declare the boolean flag. Only then
     * is the other package's shortcut version read, and it must be 3 or more. For example, flag
     * true with version 2 returns false.
     */
    public static boolean supportXiaoaiLongPressPowerKeyToTalk() {
        try {
            ApplicationInfo appInfo = ActivityThread.currentApplication().getPackageManager().getApplicationInfo("com.miui.voiceassist", PackageManager.GET_META_DATA);
            boolean result = appInfo.metaData.getBoolean("is_support_long_power_press_key", false);
            Slog.i(TAG, "supportXiaoaiLongPressPowerKeyToTalk xiaoai: " + result);
            if (!result) {
                return false;
            }
            appInfo = ActivityThread.currentApplication().getPackageManager().getApplicationInfo("com.miui.securitycore", PackageManager.GET_META_DATA);
            int version = appInfo.metaData.getInt("miuiShortCutVersion", -1);
            Slog.i(TAG, "supportXiaoaiLongPressPowerKeyToTalk version: " + version);
            return version >= 3;
        } catch (Exception e) {
            Slog.e(TAG, "supportXiaoaiLongPressPowerKeyToTalk check fail, " + e.toString());
            return false;
        }
    }

    public static boolean supportShowNewKeyboardLayout() {
        if (Build.IS_TABLET) {
            return true;
        }
        return false;
    }

    /**
     * Either system feature is enough. Both flags are logged on every call.
     */
    public static boolean supportCircleToSearch() {
        try {
            PackageManager pm = ActivityThread.currentApplication().getPackageManager();
            boolean hasFeatureSelfDevelop = pm.hasSystemFeature("android.software.contextualsearch");
            boolean hasFeatureGoogleBackground = pm.hasSystemFeature("com.google.android.feature.CONTEXTUAL_SEARCH");
            Slog.i(TAG, "has android.software.contextualsearch :" + hasFeatureSelfDevelop +
                    ", has com.google.android.feature.CONTEXTUAL_SEARCH :" + hasFeatureGoogleBackground);
            return hasFeatureSelfDevelop || hasFeatureGoogleBackground;
        } catch (Exception e) {
            Slog.e(TAG, "supportCircleToSearch hasSystemFeature fail, " + e.getMessage());
            return false;
        }
    }

    /**
     * A missing key, missing meta-data or missing package each give false.
     */
    public static boolean supportXiaomiHyperXiaoAi() {
        try {
            ApplicationInfo appInfo = ActivityThread.currentApplication().getPackageManager().getApplicationInfo("com.miui.voiceassist", PackageManager.GET_META_DATA);
            boolean isSuperAi = appInfo.metaData.getBoolean("is_super_ai", false);
            Slog.i(TAG, "supportXiaomiHyperXiaoAi is " + isSuperAi);
            return isSuperAi;
        } catch (Exception e) {
            Slog.e(TAG, "supportXiaomiHyperXiaoAi check fail, " + e.getMessage());
            return false;
        }
    }

    public static boolean supportGamepadGameboosterShortcut() {
        return SUPPORT_GAMEPAD;
    }

    /**
     * Calls supportXiaomiHyperXiaoAi first, so the same package's meta-data is read twice. The
     * wake-up version must exceed 2: 3 passes, while 2 or a missing key (-1) fails.
     */
    public static boolean supportXiaomiHyperXiaoAiScreenRecognition() {
        if (!supportXiaomiHyperXiaoAi()) {
            Slog.i(TAG, "supportXiaomiHyperXiaoAiScreenRecognition hyper xiaoai unsupport");
            return false;
        }
        try {
            ApplicationInfo appInfo = ActivityThread.currentApplication().getPackageManager().getApplicationInfo("com.miui.voiceassist", PackageManager.GET_META_DATA);
            int version = appInfo.metaData.getInt("ShortcutKeyWakeUpVersion", -1);
            if (version > 2) {
                Slog.i(TAG, "supportXiaomiHyperXiaoAiScreenRecognition support");
                return true;
            } else {
                Slog.i(TAG, "supportXiaomiHyperXiaoAiScreenRecognition unsupport, version: " + version);
                return false;
            }
        } catch (Exception e) {
            Slog.e(TAG, "supportXiaomiHyperXiaoAiScreenRecognition check fail: " + e.getMessage());
        }
        return false;
    }

    /**
     * Gates first by build type. International builds need the settings package's meta-data value
     * to be at least 1. Other builds need screen-recognition support. After the gate, launcher
     * packages are tried in array order.
     */
    public static boolean supportBlockCombinationKey() {
        // 桌面包名，按顺序取第一个可读取的版本
        String [] mPackageNames = {
                "com.miui.home",
                "com.mi.android.globallauncher",
        };
        if (Build.IS_INTERNATIONAL_BUILD) {
            Slog.i(TAG, "supportBlockCombinationKey is global version");
            // 国际版需要判断是否带cts功能
            try {
                ApplicationInfo appInfo = ActivityThread.currentApplication().getPackageManager().getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA);
                int version = appInfo.metaData.getInt("home.supportCircleToSearchSwitch", -1);
                Slog.i(TAG, "supportBlockCombinationKey miuisettings support cts: " + version);
                if (version < 1) {
                    return false;
                }
            } catch (Exception e) {
                Slog.i(TAG, "supportBlockCombinationKey miuisettings: " + e.toString());
                return false;
            }
        } else {
            if (!supportXiaomiHyperXiaoAiScreenRecognition()) {
                Slog.i(TAG, "supportBlockCombinationKey unsupport hyper xiaoai screen recognition");
                return false;
            }
        }
        for (String packageName : mPackageNames) {
            try {
                ApplicationInfo appInfo = ActivityThread.currentApplication().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                int version = appInfo.metaData.getInt("HomeShortcutKeyWakeUpVersion", -1);
                Slog.i(TAG, "supportBlockCombinationKey " + packageName + " version: " + version);
                // Returns inside the loop, so the first package whose info and meta-data load
                // decides the result, even when its version fails. A package that throws,
                // including one with null meta-data, is skipped. If none loads, the result is
                // false.
                return version > 2;
            } catch (Exception e) {
                Slog.i(TAG, "supportBlockCombinationKey " + packageName + ": " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Looks up a string resource by name in another package's resources. Returns null on any
     * failure. For example, an unknown name gives identifier 0, getString then throws
     * Resources.NotFoundException, and the catch returns null.
     */
    public static String getPackageString(String packageName, String stringName) {
        try {
            PackageManager pm = ActivityThread.currentApplication().getPackageManager();
            Resources resources = pm.getResourcesForApplication(packageName);
            int id = resources.getIdentifier(stringName, "string", packageName);
            return resources.getString(id);
        } catch (Exception e) {
            Slog.e(TAG, "packageContainString " + stringName + " fail: " + e.getMessage());
            return null;
        }
    }
}
