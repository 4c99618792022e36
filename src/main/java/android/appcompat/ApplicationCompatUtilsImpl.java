/*
 * Answers feature questions about app compat and continuity, mostly from system properties that
 * the static initializer reads once into static flags. The checks chain together:
 * isMiuiOptimization gates isAppCompatEnabled, and that result combined with fold or tablet status
 * gives the continuity checks. Packages in a small built-in set are treated as compatibility-test
 * runs and see optimization as off.
 */
package android.appcompat;

import android.app.ActivityThread;
import android.os.SystemProperties;

import java.util.HashSet;
import java.util.Set;

import miui.os.Build;
import miui.util.MiuiMultiDisplayTypeInfo;

public class ApplicationCompatUtilsImpl extends ApplicationCompatUtilsStub {
    private static final String MIUI_APPCOMPAT_ENABLE = "ro.config.miui_appcompat_enable";
    private static final String MIUI_CONTINUITY_ENABLE = "ro.config.miui_continuity_enable";
    private static final String MIUI_DIALOG_CONTINUITY_ENABLE = "ro.config.miui_dialogcontinuity_enable";
    private static final String MIUI_CONTINUITY_LOG = "ro.config.miui_continuity_log";
    private static final String MIUI_MULTIWINDOW_OPTIMIZATION = "ro.config.miui_multiwindow_optimization";
    private static final String MUILTDISPLAY_TYPE = "persist.sys.muiltdisplay_type";
    private static final String MIUI_PERSIST_CONTINUITY_ENABLE = "persist.miui.continuity_enable";
    private static final String CHARACTERISTICS = "ro.build.characteristics";
    private static final String TABLET = "tablet";
    private static final String MMITEST = "runtime.mmitest.isrunning";
    /**
     * Holds the two package names added in the static block; isInCtsTest matches exact names only.
     */
    private static final Set<String> CTS_PACKAGE_SET = new HashSet<>();
    private static final int FOLD_DEVICE_TYPE = 2;
    private static final String MIUI_OPTIMIZATION = "persist.sys.miui_optimization";
    private static final String MIUI_CTS = "ro.miui.cts";
    private static final int FOLD_STATE_UNKNOWN = 0;
    private static final int FOLD_STATE_EXPAND = 1;
    private static final int FOLD_STATE_FOLDED = 2;
    /**
     * These cached values are assigned in the static block below and read by the getters.
     */
    private static boolean IS_FOLD_SCREEN_DEVICE = false;
    private static boolean IS_APPCOMPAT_ENABLED = false;
    private static boolean IS_CONTRINUITY_ENABLED = false;
    private static boolean IS_DIALOG_CONTRINUITY_ENABLED = false;
    private static boolean MIUI_CONTINUITY_LOG_SWITCH = false;
    private static boolean IS_TABLET = false;
    private static boolean IS_MMI_RUNNING = false;
    private static boolean MIUIMULTIWIN_ENABLED = false;
    private static boolean IS_MIUI_OPTIMIZATION = false;

    public boolean isGlobalOrInternationalBuild() {
        return Build.IS_GLOBAL_BUILD || Build.IS_INTERNATIONAL_BUILD;
    }

    /**
     * True if the display-type property equals 2, or if either MiuiMultiDisplayTypeInfo check
     * returns true; those checks run on every call.
     */
    public boolean isFoldScreenDevice() {
        return IS_FOLD_SCREEN_DEVICE || MiuiMultiDisplayTypeInfo.isFoldDevice() || MiuiMultiDisplayTypeInfo.isFlipDevice();
    }

    public boolean isMiuiOptimization() {
        // Looks up the current process's package name, and returns false for any name in
        // CTS_PACKAGE_SET regardless of the property.
        return !isInCtsTest(ActivityThread.currentPackageName()) ? IS_MIUI_OPTIMIZATION : false;
    }

    public boolean isAppCompatEnabled() {
        // Requires optimization plus both the appcompat flag and the continuity flag; each
        // continuity check below builds on this result.
        return this.isMiuiOptimization() && IS_APPCOMPAT_ENABLED && IS_CONTRINUITY_ENABLED;
    }

    @Override
    public boolean isContinuityEnabled() {
        return this.isFoldScreenDevice() && this.isAppCompatEnabled();
    }

    public boolean isFoldDeviceOrTabletContinuityEnable() {
        return (this.isFoldScreenDevice() || this.isTablet()) && this.isAppCompatEnabled();
    }

    public boolean isFullContinuityEnabled() {
        return this.isTablet() && this.isAppCompatEnabled();
    }

    public boolean isContinuityEnabledCheckCTS(String packageName) {
        // Also checks the given package, on top of the check against the current process's package
        // that runs inside isContinuityEnabled.
        return !this.isInCtsTest(packageName) && this.isContinuityEnabled();
    }

    public boolean isDialogContinuityEnabled() {
        return this.isFoldScreenDevice() && this.isAppCompatEnabled() && IS_DIALOG_CONTRINUITY_ENABLED;
    }

    public boolean isMiuiContinuityLogSwitch() {
        return MIUI_CONTINUITY_LOG_SWITCH;
    }

    public boolean isTablet() {
        return IS_TABLET;
    }

    public boolean isMmiRunning() {
        return IS_MMI_RUNNING;
    }

    public boolean isMiuiMultiwinEnabled() {
        return MIUIMULTIWIN_ENABLED;
    }

    public boolean isInCtsTest(String packageName) {
        return CTS_PACKAGE_SET.contains(packageName);
    }

    public boolean isContinuityFoldChange(int fold) {
        // Returns false whenever continuity is off. Otherwise it requires bit 33554432 set and bit
        // 8388608 clear in fold, so 33554432 alone gives true and 41943040, which has both bits
        // set, gives false.
        return !this.isContinuityEnabled() ? false : (fold & 33554432) != 0 && (fold & 8388608) == 0;
    }

    static {
        // Optimization defaults to on unless ro.miui.cts is exactly "1", and an explicit persist
        // value overrides that default.
        IS_MIUI_OPTIMIZATION = SystemProperties.getBoolean("persist.sys.miui_optimization", !"1".equals(SystemProperties.get("ro.miui.cts")));
        IS_FOLD_SCREEN_DEVICE = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2;
        IS_APPCOMPAT_ENABLED = SystemProperties.getBoolean("ro.config.miui_appcompat_enable", false);
        // Continuity requires both the read-only property and the persistent property to be true.
        IS_CONTRINUITY_ENABLED = SystemProperties.getBoolean("ro.config.miui_continuity_enable", false) && SystemProperties.getBoolean("persist.miui.continuity_enable", false);
        IS_DIALOG_CONTRINUITY_ENABLED = SystemProperties.getBoolean("ro.config.miui_dialogcontinuity_enable", false);
        MIUI_CONTINUITY_LOG_SWITCH = SystemProperties.getBoolean("ro.config.miui_continuity_log", false);
        // Only a property value that equals "tablet" counts.
        IS_TABLET = "tablet".equals(SystemProperties.get("ro.build.characteristics", ""));
        // Only the exact string "true" counts, and an unset property reads as "false".
        IS_MMI_RUNNING = SystemProperties.get("runtime.mmitest.isrunning", "false").equals("true");
        MIUIMULTIWIN_ENABLED = SystemProperties.getBoolean("ro.config.miui_multiwindow_optimization", false);
        CTS_PACKAGE_SET.add("android.server.wm.cts");
        CTS_PACKAGE_SET.add("com.android.server.cts.device.statsdatom");
    }
}
