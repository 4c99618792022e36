/*
 * Decides, per launching package and device, whether a saved screenshot may replace the starting
 * window, how long to delay removing the starting window, and how to rewrite the splash-screen
 * theme drawable. Static lists filled in the static block drive these decisions. ensureSysLite
 * computes a device-wide yes/no on its first call and caches it in flagLite, and the enable and
 * delay checks then reuse it. Snapshot images are .jpg files named after the package, or the
 * package plus activity, in a qs_snapshots folder under the per-user directory from
 * Environment.getDataSystemCeDirectory; this class reads, probes for and deletes them.
 * modifySplashIfNeeded passes the theme drawable through DrawableColorTester, which samples its
 * alpha to drop fully transparent backgrounds.
 */
package android.app;

import android.annotation.IntDef;
import android.annotation.Nullable;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Slog;
import android.window.StartingWindowInfo;

import com.android.internal.graphics.palette.Palette;
import com.android.internal.graphics.palette.Quantizer;
import com.android.internal.graphics.palette.VariationalKMeansQuantizer;
import com.android.internal.protolog.WmProtoLogGroups;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.IntPredicate;

import miui.util.DeviceLevel;

public class TaskSnapshotHelperImpl implements TaskSnapshotHelperStub {

    private static final String TAG = "TaskSnapshot_Helper";

    /**
     * Settings.Global key read by ensureSysLite; a stored value other than 1 turns the feature off
     * even on a qualifying device, and a missing key counts as 1.
     */
    private static final String KEY_QS_ENABLE = "qs_enabled_r";
    /**
     * Packages for which ensureEnable allows the feature; the SPECIAL list below also qualifies,
     * gets the longer delays in delayTime and shouldDelay, and is always treated as expired by
     * checkExpired.
     */
    private static final List<String> QUICK_START_APPLICATION_WHITE_LIST = new ArrayList<>();
    private static final List<String> QUICK_START_SPECIAL_APPLICATION_WHITE_LIST = new ArrayList<>();
    /**
     * Build.DEVICE values that qualify a device in ensureSysLite even when IS_DEVICE_HIGH is true;
     * the SPECIAL device list instead selects the 700 and 600 delays.
     */
    private static final List<String> QUICK_START_DEVICE_WHITE_LIST = new ArrayList<>();
    private static final List<String> QUICK_START_SPECIAL_DEVICE_WHITE_LIST = new ArrayList<>();
    /**
     * Launcher packages; shouldDelay only applies the special-app delay when the launch came from
     * one of these.
     */
    public static final List<String> QUICK_START_HOME_PACKAGE_NAME_LIST = new ArrayList<>();
    public static final List<String> QUICK_START_SPECIAL_PACKAGE_NAME_LIST = new ArrayList<>();
    /**
     * Packages whose snapshot file name is the package name with the activity class name appended,
     * so each activity gets its own image.
     */
    public static final List<String> QUICK_START_NAME_WITH_ACTIVITY_LIST = new ArrayList<>();

    /**
     * Milliseconds in one minute, which makes EXPIRATION_2H 7,200,000 ms, the age checkExpired
     * compares against.
     */
    public static final long EXPIRATION_MINUTE = 60 * 1000;
    public static final long EXPIRATION_2H = 2 * 60 * EXPIRATION_MINUTE;
    public static final String SNAPSHOTS_DIRNAME_QS = "qs_snapshots";

    /**
     * Computed once at class load: true only when the smaller of the CPU and GPU level values
     * equals DeviceLevel.HIGH. When false, ensureSysLite treats every device as supported
     * regardless of the device list.
     */
    private static final boolean IS_DEVICE_HIGH =
            Math.min(
                            DeviceLevel.getDeviceLevel(1, DeviceLevel.CPU),
                            DeviceLevel.getDeviceLevel(1, DeviceLevel.GPU))
                    == DeviceLevel.HIGH;

    /**
     * Tri-state cache for ensureSysLite: NULL means not yet computed, after which flagLite holds
     * TRUE or FALSE, and nothing in this class resets it.
     */
    static final int FLAG_LITE_NULL = -1;
    static final int FLAG_LITE_FALSE = 0;
    static final int FLAG_LITE_TRUE = 1;

    static int flagLite = FLAG_LITE_NULL;

    // for delay remove splash
    private static final long DELAY_DEFAULT = 0x12c;
    /**
     * Components in flattenToShortString form; shouldDelay returns 800 for these when a snapshot
     * is used, and shouldSkipSplashForGame matches their package prefix.
     */
    public static final List<String> REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST = new ArrayList<>();

    // for not modify splash
    public static final List<String> WHITE_LIST_NOT_MODIFY_SPLASHSCREEN = new ArrayList<>();
    /**
     * Splash modification is skipped when the package is in the list above or the full flattened
     * component (package/fully.qualified.Class) is in this one, so entries here must use that long
     * form, not the short .Class form.
     */
    public static final List<String> WHITE_LIST_NOT_MODIFY_SPLASHSCREEN_BY_ACTIVITY = new ArrayList<>();

    /**
     * this list is used to force create a black splash screen.
     */
    public static final HashSet<String> FORCE_BLACK_SPLASH_SCREEN = new HashSet<>();

    static {
        QUICK_START_APPLICATION_WHITE_LIST.add("com.android.soundrecorder");
        QUICK_START_APPLICATION_WHITE_LIST.add("com.miui.huanji");
        QUICK_START_APPLICATION_WHITE_LIST.add("com.miui.accessibility");
        QUICK_START_APPLICATION_WHITE_LIST.add("com.mi.global.mimover");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.miui.calculator");

        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.mms");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.calendar");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.contacts");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.deskclock");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.miui.notes");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.providers.downloads.ui");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.fileexplorer");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.mi.android.globalFileexplorer");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.xiaomi.calendar");

        QUICK_START_DEVICE_WHITE_LIST.add("gauguin");
        QUICK_START_DEVICE_WHITE_LIST.add("mona");
        QUICK_START_DEVICE_WHITE_LIST.add("lisa");
        QUICK_START_DEVICE_WHITE_LIST.add("veux");
        QUICK_START_DEVICE_WHITE_LIST.add("zijin");
        QUICK_START_DEVICE_WHITE_LIST.add("mojito");
        QUICK_START_DEVICE_WHITE_LIST.add("merlin");
        QUICK_START_DEVICE_WHITE_LIST.add("surya");
        QUICK_START_DEVICE_WHITE_LIST.add("lancelot");
        QUICK_START_DEVICE_WHITE_LIST.add("ziyi");
        QUICK_START_DEVICE_WHITE_LIST.add("fleur");
        QUICK_START_DEVICE_WHITE_LIST.add("miel");
        QUICK_START_DEVICE_WHITE_LIST.add("viva");
        QUICK_START_DEVICE_WHITE_LIST.add("vida");
        QUICK_START_DEVICE_WHITE_LIST.add("sweet");
        QUICK_START_DEVICE_WHITE_LIST.add("sweet_k6a");
        QUICK_START_DEVICE_WHITE_LIST.add("sky");
        QUICK_START_DEVICE_WHITE_LIST.add("river");
        QUICK_START_DEVICE_WHITE_LIST.add("fire");
        QUICK_START_DEVICE_WHITE_LIST.add("moon");
        QUICK_START_DEVICE_WHITE_LIST.add("breeze");
        QUICK_START_DEVICE_WHITE_LIST.add("tides");
        QUICK_START_DEVICE_WHITE_LIST.add("malachite");
        QUICK_START_DEVICE_WHITE_LIST.add("amethyst");
        QUICK_START_DEVICE_WHITE_LIST.add("beryl");
        QUICK_START_DEVICE_WHITE_LIST.add("creek");
        QUICK_START_DEVICE_WHITE_LIST.add("flourite");

        QUICK_START_SPECIAL_DEVICE_WHITE_LIST.add("dandelion");
        QUICK_START_SPECIAL_DEVICE_WHITE_LIST.add("earth");

        QUICK_START_HOME_PACKAGE_NAME_LIST.add("com.miui.home");
        QUICK_START_HOME_PACKAGE_NAME_LIST.add("com.mi.android.globallauncher");

        QUICK_START_SPECIAL_PACKAGE_NAME_LIST.add("com.android.soundrecorder");

        QUICK_START_NAME_WITH_ACTIVITY_LIST.add("com.android.contacts");

        // remove splash delay for game
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.tmgp.cf/.AFMainActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add(
                "com.miHoYo.bh3.mi/com.miHoYo.overridenativeactivity.OverrideNativeActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.feiyu.luobo4.mi/com.feiyu.luobo4.AppActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.tmgp.WePop/.WePopActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add(
                "com.tencent.tmgp.supercell.clashofclans/com.supercell.titan.tencent.GameAppTencent");

        // not modify splash screen API
        WHITE_LIST_NOT_MODIFY_SPLASHSCREEN.add("jp.softbank.mb.datamigration");

        WHITE_LIST_NOT_MODIFY_SPLASHSCREEN_BY_ACTIVITY.add(
                "android.server.wm.app/android.server.wm.app.TestActivity");
        WHITE_LIST_NOT_MODIFY_SPLASHSCREEN_BY_ACTIVITY.add(
                "android.server.wm.app/android.server.wm.app.SplashScreenStyleThemeActivity");
        WHITE_LIST_NOT_MODIFY_SPLASHSCREEN_BY_ACTIVITY.add(
                "android.server.wm.app/android.server.wm.app.SplashscreenActivity");
        WHITE_LIST_NOT_MODIFY_SPLASHSCREEN_BY_ACTIVITY.add(
                "android.server.wm.app/android.server.wm.app.SplashScreenReplaceThemeActivity");
        WHITE_LIST_NOT_MODIFY_SPLASHSCREEN_BY_ACTIVITY.add(
                "android.server.wm.app/android.server.wm.app.SplashScreenReplaceIconActivity");

        // force black
        FORCE_BLACK_SPLASH_SCREEN.add("com.tencent.tmgp.sgame");
        FORCE_BLACK_SPLASH_SCREEN.add("com.tencent.jkchess");
        FORCE_BLACK_SPLASH_SCREEN.add("com.papegames.lysk.cn");
        FORCE_BLACK_SPLASH_SCREEN.add("com.miniworldroyale.sparkgame.aligames");
        FORCE_BLACK_SPLASH_SCREEN.add("com.tencent.tmgp.supercell.brawlstars");
        FORCE_BLACK_SPLASH_SCREEN.add("com.lingxigames.yuan.cn");
        FORCE_BLACK_SPLASH_SCREEN.add("com.netease.nshm");
        FORCE_BLACK_SPLASH_SCREEN.add("com.netease.nshm.mi");
        FORCE_BLACK_SPLASH_SCREEN.add("com.chengzhu.zcydt.mi");
        FORCE_BLACK_SPLASH_SCREEN.add("com.ssjj.xp.gb");
        FORCE_BLACK_SPLASH_SCREEN.add("cn.jj.log.mi");
        FORCE_BLACK_SPLASH_SCREEN.add("com.mediaeditor.video");
    }

    /**
     * Returns true only when the device qualifies through ensureSysLite and the package is in
     * either application list; a null packageName fails both contains checks and gives false. The
     * first call fixes the cached device decision for all later calls.
     */
    public boolean ensureEnable(Context context, String packageName) {

        if (!ensureSysLite(context)) {
            Slog.d(TAG, "SYS is normal.");
            return false;
        }

        if (!(QUICK_START_APPLICATION_WHITE_LIST.contains(packageName)
                || QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.contains(packageName))) {
            Slog.d(TAG, "app is not pre-defined.");
            return false;
        }

        return true;
    }

    /**
     * Adds two early rejections before the package checks: night mode and freeform windowing both
     * return false without computing or touching the cached lite flag.
     */
    public boolean ensureEnable(Context context, String packageName, String shell) {
        Configuration configuration = context.getResources().getConfiguration();
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES
                || configuration.windowConfiguration.getWindowingMode()
                        == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
            return false;
        }

        return ensureEnable(context, packageName);
    }

    /**
     * The device qualifies if it is a lite build, has totalRam of 4 or less, is not high-end, or
     * is listed in QUICK_START_DEVICE_WHITE_LIST. For example, a high-end unlisted device with
     * totalRam 8 gives FALSE. Any exception while reading the levels or the setting caches FALSE.
     */
    public boolean ensureSysLite(Context context) {
        if (flagLite == FLAG_LITE_NULL) {
            Slog.w(TAG, "SYS lite mode will be initialized.");
            try {
                boolean isLite = DeviceLevel.IS_MIUI_LITE_VERSION;
                int ram = DeviceLevel.RAM;
                int totalRam = DeviceLevel.TOTAL_RAM;
                boolean isSupportDevice =
                        (!IS_DEVICE_HIGH) || QUICK_START_DEVICE_WHITE_LIST.contains(Build.DEVICE);

                // The ternary binds after the ORs, so any one of the three conditions yields TRUE.
                flagLite = isLite || (totalRam <= 4) || isSupportDevice ? FLAG_LITE_TRUE : FLAG_LITE_FALSE;

                // The setting can only veto a TRUE result; with a null context it is not read and
                // TRUE is cached as is.
                if (context != null && flagLite == FLAG_LITE_TRUE) {
                    int qs =
                            Settings.Global.getInt(context.getContentResolver(), KEY_QS_ENABLE, FLAG_LITE_TRUE);
                    flagLite = (qs == FLAG_LITE_TRUE) ? FLAG_LITE_TRUE : FLAG_LITE_FALSE;
                }

                if (WmProtoLogGroups.WM_DEBUG_STARTING_WINDOW.isLogToLogcat()) {
                    Slog.d(TAG, "ram = " + ram + ", totalRam = " + totalRam + ", isLite = " + isLite);
                }
            } catch (Exception e) {
                Slog.e(TAG, "exception", e);
                flagLite = FLAG_LITE_FALSE;
            }
        }
        return flagLite == FLAG_LITE_TRUE;
    }

    /**
     * Special apps on a special device get 700; every other case, including an empty or null name,
     * gets DELAY_DEFAULT. The device list is checked only for special apps.
     */
    public long delayTime(String packageName) {
        if (!TextUtils.isEmpty(packageName)
                && QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.contains(packageName)
                && QUICK_START_SPECIAL_DEVICE_WHITE_LIST.contains(Build.DEVICE)) {
            return 700;
        }
        return DELAY_DEFAULT;
    }

    /**
     * Returns a delay, with 0 meaning none, chosen in order. A listed component launched with a
     * snapshot gets 800 whatever the source. Otherwise only launches from a home package can be
     * delayed: a special app on a qualifying device that is not using a snapshot, but has a
     * snapshot file on disk, gets 600 on a special device and 300 elsewhere.
     */
    public long shouldDelay(
            Context context,
            String packageName,
            String sourcePackage,
            int userId,
            ActivityInfo activityInfo,
            boolean useSnapshot) {
        if (activityInfo != null
                && activityInfo.getComponentName() != null
                && useSnapshot) {
            // Short form, e.g. class a.Main in package a becomes a/.Main, which is how the delay
            // list entries are written.
            String componentShortName = activityInfo.getComponentName().flattenToShortString();
            if (REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.contains(componentShortName)) {
                return 800;
            }
        }

        if (!isMiuiHome(sourcePackage)) {
            Slog.d(TAG, "shouldDelay()... Not launched by home, no delay needed.");
            return 0;
        }

        if (!TextUtils.isEmpty(packageName)
                && QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.contains(packageName)) {
            if (ensureSysLite(context)) {
                // Because of short-circuiting, the file probe in quickStartEffective runs only
                // when useSnapshot is false.
                if (!useSnapshot && quickStartEffective(packageName, userId, activityInfo)) {
                    return QUICK_START_SPECIAL_DEVICE_WHITE_LIST.contains(Build.DEVICE) ? 600 : 300;
                }
            }
        }
        return 0;
    }

    /**
     * Special apps always count as expired. Others expire only when strictly more than
     * EXPIRATION_2H ms have passed: a difference of 7,200,000 is not expired, but 7,200,001 is. A
     * lastModified later than current gives a negative difference and never expires.
     */
    public boolean checkExpired(String packageName, long current, long lastModified) {
        return QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.contains(packageName)
                || ((current - lastModified) > EXPIRATION_2H);
    }

    /**
     * Deletes each entry directly inside the user's qs_snapshots folder but keeps the folder
     * itself; File.delete does not remove non-empty subfolders. A missing folder leaves files null
     * and nothing happens; any exception is logged and swallowed.
     */
    public void destroyQS(int userId) {
        try {
            File dir = new File(Environment.getDataSystemCeDirectory(userId), SNAPSHOTS_DIRNAME_QS);
            File[] files = null;
            if (dir.exists() && dir.isDirectory()) {
                files = dir.listFiles();
            }
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "exception in destroy QS.", e);
        }
    }

    /**
     * Same lookup with no activity, so packages in QUICK_START_NAME_WITH_ACTIVITY_LIST fall back
     * to the bare package name.
     */
    public Drawable setBackgroundWithQS(Context context, int userId) {
        return setBackgroundWithQS(context, userId, null);
    }

    /**
     * Loads the snapshot .jpg as a Drawable. The folder comes from context.getUserId() and is
     * created if absent. Returns null when the file is missing or cannot be decoded.
     */
    public Drawable setBackgroundWithQS(Context context, int userId, ActivityInfo activityInfo) {
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)
                && QUICK_START_NAME_WITH_ACTIVITY_LIST.contains(packageName)
                && activityInfo != null) {
            // Concatenated with no separator, e.g. package p with activity p.Main gives
            // pp.Main.jpg; quickStartEffective builds the same name, and the two must stay in
            // step.
            packageName += activityInfo.name;
        }
        File dir =
                new File(Environment.getDataSystemCeDirectory(context.getUserId()), SNAPSHOTS_DIRNAME_QS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String drawablePath = dir.getPath() + "/" + packageName + ".jpg";
        Drawable result = Drawable.createFromPath(drawablePath);
        if (result != null) {
            return result;
        } else {
            Slog.d(TAG, "... drawable is null! path = " + drawablePath);
        }
        return null;
    }

    /**
     * Null-safe membership test against QUICK_START_HOME_PACKAGE_NAME_LIST; shouldDelay uses it to
     * require a launcher as the source.
     */
    public boolean isMiuiHome(String pkg) {
        return pkg != null && QUICK_START_HOME_PACKAGE_NAME_LIST.contains(pkg);
    }

    /**
     * True unless the package or its full component string is on a skip list; aInfo and its
     * component name must be non-null.
     */
    private boolean notSkipModifySplash(ActivityInfo aInfo) {
        return !WHITE_LIST_NOT_MODIFY_SPLASHSCREEN.contains(aInfo.packageName)
                && !WHITE_LIST_NOT_MODIFY_SPLASHSCREEN_BY_ACTIVITY.contains(
                        aInfo.getComponentName().flattenToString());
    }

    /**
     * For activities on neither skip list, builds a candidate from the theme resource, or solid
     * black for forced packages, and discards it if its sampled pixels are all fully transparent.
     * The candidate is used only when the caller passed no themeDrawable. suggestType becomes 6
     * even when theme is 0; skipped activities get both inputs back unchanged.
     */
    public Pair<Integer, Drawable> modifySplashIfNeeded(
            int suggestType,
            Context context,
            StartingWindowInfo info,
            int theme,
            Drawable themeDrawable,
            ActivityInfo aInfo) {
        if (notSkipModifySplash(aInfo)) {
            Drawable d = null;
            if (theme != 0) {
                if (forceBlackSplash(aInfo.packageName)) {
                    d = new ColorDrawable(Color.BLACK);
                    Slog.d(TAG, "Force create black splash for " + aInfo);
                } else {
                    d = context.getDrawable(theme);
                }

                // Due to some app will set transparent theme
                final var testD = new DrawableColorTester(d, DrawableColorTester.TRANSPARENT_FILTER);
                // The ratio is the share of sampled pixels with any alpha, so 0 means nothing
                // visible would be drawn. A black ColorDrawable has alpha 255 and passes with
                // ratio 1. A null d is judged as an opaque default background, so it also passes
                // and d stays null.
                if (testD.passFilterRatio() == 0) {
                    Slog.d(TAG, "Due to transparent, set themeDrawable to null for " + aInfo);
                    d = null;
                }
            }

            // A themeDrawable passed in by the caller always wins; d only fills a null slot.
            if (themeDrawable == null && d != null) {
                themeDrawable = d;
            }

            suggestType = 6;
        }
        return new Pair<>(suggestType, themeDrawable);
    }

    /**
     * Reports whether a snapshot image exists for this launch. It builds the file name exactly as
     * setBackgroundWithQS does but never creates the folder; a missing folder or file gives false.
     */
    private boolean quickStartEffective(String packageName, int userId, ActivityInfo activityInfo) {
        if (!TextUtils.isEmpty(packageName)
                && QUICK_START_NAME_WITH_ACTIVITY_LIST.contains(packageName)
                && activityInfo != null) {
            packageName += activityInfo.name;
        }
        File dir = new File(Environment.getDataSystemCeDirectory(userId), SNAPSHOTS_DIRNAME_QS);
        if (!dir.exists()) {
            return false;
        }
        File drawableFile = new File(dir.getPath() + "/" + packageName + ".jpg");
        return drawableFile.exists();
    }

    // for delay remove splash
    public boolean shouldSkipSplashForGame(String packageName) {
        // Matches on the package part of each listed component: name a.b matches entry a.b/.Main
        // but not a.bc/.Main, because the slash is part of the prefix. Empty or null names return
        // false.
        if (!TextUtils.isEmpty(packageName)) {
            for (String component : REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST) {
                if (component.startsWith(packageName + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact package match against the HashSet; a null name simply gives false.
     */
    public boolean forceBlackSplash(String packageName) {
        return FORCE_BLACK_SPLASH_SCREEN.contains(packageName);
    }

    /**
     * White by default, and black when the current application's configuration is in night mode;
     * with no current application it stays white. DrawableColorTester uses it in place of a null
     * drawable, and since the color is opaque its alpha is 255.
     */
    private static Drawable createDefaultBackgroundDrawable() {
        int backgroundColor = Color.WHITE;
        Application application = ActivityThread.currentApplication();

        if (application != null) {
            Configuration configuration = null;
            configuration = application.getResources().getConfiguration();
            final boolean isNightMode =
                    (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                            == Configuration.UI_MODE_NIGHT_YES;
            if (isNightMode) {
                backgroundColor = Color.BLACK;
            }
        }
        return new ColorDrawable(backgroundColor);
    }

    /**
     * Estimates how much of a drawable is visible by choosing a tester from the drawable's type.
     * Solid colors are judged by their alpha. Anything else is rendered to a small bitmap, and its
     * pixels are counted against an alpha filter while a palette is built.
     */
    private static class DrawableColorTester {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NO_ALPHA_FILTER, TRANSPARENT_FILTER, TRANSLUCENT_FILTER})
        private @interface QuantizerFilterType {}

        /**
         * NO_ALPHA_FILTER counts nothing and reports 1, TRANSPARENT_FILTER passes pixels with any
         * alpha, and TRANSLUCENT_FILTER passes only fully opaque pixels.
         */
        private static final int NO_ALPHA_FILTER = 0;
        private static final int TRANSPARENT_FILTER = 1;
        private static final int TRANSLUCENT_FILTER = 2;

        private static interface ColorTester {
            public float passFilterRatio();
        }

        /**
         * Ignores the filter type and reports alpha divided by 255, e.g. alpha 0 gives 0, 128
         * about 0.502, and 255 gives 1.
         */
        private static class SingleColorTester implements ColorTester {
            private final ColorDrawable mColorDrawable;

            SingleColorTester(ColorDrawable colorDrawable) {
                mColorDrawable = colorDrawable;
            }

            @Override
            public float passFilterRatio() {
                final var color = mColorDrawable.getAlpha();
                return (float) color / 0xff;
            }
        }

        private static class ComplexDrawableTester implements ColorTester {
            /**
             * Longest side of the sampling bitmap; larger drawables are drawn scaled into at most
             * 40 by 40 pixels, which bounds the pixel count and palette work.
             */
            private static final int MAX_BITMAP_SIZE = 40;

            /**
             * Shared by every ComplexDrawableTester. passFilterRatio reads its mPassFilterRatio,
             * which holds the result of the most recent quantize call.
             */
            private static final AlphaFilterQuantizer ALPHA_FILTER_QUANTIZER =
                    new AlphaFilterQuantizer();

            private final boolean mFilterTransparent;
            private final Palette mPalette;

            /**
             * Draws d into a bitmap, generates a palette through the alpha-filter quantizer, then
             * recycles the bitmap, so the ratio is fixed once construction ends.
             */
            ComplexDrawableTester(Drawable d, @QuantizerFilterType int quantizerFilter) {
                // createBitmap() throws for a non-positive size.

                final var initialBounds = d.copyBounds();
                // A drawable reporting 0 or less for either side falls back to 40 by 40; otherwise
                // each side is capped at 40, e.g. 100 by 24 becomes 40 by 24, which keeps
                // createBitmap's size positive.
                final var emptyDrawable = d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0;
                var width = emptyDrawable ? MAX_BITMAP_SIZE : Math.min(d.getIntrinsicWidth(), MAX_BITMAP_SIZE);
                var height = emptyDrawable ? MAX_BITMAP_SIZE : Math.min(d.getIntrinsicHeight(), MAX_BITMAP_SIZE);

                final var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final var canvas = new Canvas(bitmap);
                // Bounds are set to the bitmap so the whole drawable is scaled into it, then
                // restored so the caller's drawable is not left resized.
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(canvas);
                // Restore drawable's bounds
                d.setBounds(initialBounds);
                mFilterTransparent = quantizerFilter != NO_ALPHA_FILTER;

                Palette.Builder builder;
                if (mFilterTransparent) {
                    // Set before generate, because the shared quantizer keeps whichever filter was
                    // set last.
                    ALPHA_FILTER_QUANTIZER.setFilter(quantizerFilter);
                    builder =
                            new Palette.Builder(bitmap, ALPHA_FILTER_QUANTIZER)
                                    .maximumColorCount(5);
                } else {
                    builder = new Palette.Builder(bitmap, null).maximumColorCount(5);
                }
                // Palette.Builder hands the bitmap's pixels to the quantizer during generate,
                // which is where mPassFilterRatio is computed, so recycling must wait until after
                // this call.
                mPalette = builder.generate();
                bitmap.recycle();
            }

            @Override
            public float passFilterRatio() {
                // Without filtering, the drawable counts as fully visible.
                return mFilterTransparent ? ALPHA_FILTER_QUANTIZER.mPassFilterRatio : 1;
            }

            private static class AlphaFilterQuantizer implements Quantizer {
                /**
                 * Only the alpha byte set, 0xFF000000; the opaque test compares a pixel's top byte
                 * against it.
                 */
                private static final int NON_TRANSPARENT = 0xff << 24;

                private final Quantizer mInnerQuantizer = new VariationalKMeansQuantizer();
                private float mPassFilterRatio;
                /**
                 * Any non-zero alpha passes: 0x01000000 and 0x80FFFFFF pass, while 0x00FFFFFF
                 * fails.
                 */
                private final IntPredicate mTransparentFilter = (i) -> (~0xffffff & i) != 0;
                /**
                 * Only alpha 0xFF passes, so 0x80FFFFFF fails here though it passes the filter
                 * above.
                 */
                private final IntPredicate mTranslucentFilter =
                        (i) -> (i & ~0xffffff) == NON_TRANSPARENT;
                private IntPredicate mFilter = mTransparentFilter;

                /**
                 * Unknown types, including NO_ALPHA_FILTER, fall through to the any-alpha filter.
                 */
                void setFilter(@QuantizerFilterType int type) {
                    switch (type) {
                        case TRANSLUCENT_FILTER:
                            {
                                mFilter = mTranslucentFilter;
                                break;
                            }
                        case TRANSPARENT_FILTER:
                        default:
                            {
                                mFilter = mTransparentFilter;
                            }
                    }
                }

                @Override
                public void quantize(int[] pixels, int maxColors) {
                    // Reset first so a drawable with no passing pixels reports 0 rather than an
                    // earlier tester's ratio.
                    mPassFilterRatio = 0;

                    var realSize = 0;
                    // Count the size of pixel that match the filter.
                    for (var rowIndex = pixels.length - 1; rowIndex >= 0; rowIndex--) {
                        // The first pass only counts, so the filtered array can be allocated at
                        // its exact size.
                        if (mFilter.test(pixels[rowIndex])) {
                            realSize++;
                        }
                    }
                    // With no passing pixels the ratio stays 0, and the full array is quantized so
                    // getQuantizedColors still has swatches to return.
                    if (realSize == 0) {
                        mInnerQuantizer.quantize(pixels, maxColors);
                        return;
                    }

                    // Example: a 40 by 40 sample has 1600 pixels; if 400 pass, the ratio is 0.25.
                    mPassFilterRatio = (float) realSize / pixels.length;

                    // Cut out the pixel that match the filter.
                    var rowIndex = 0;
                    // The second pass copies the passing pixels, in reverse order, into the
                    // exactly sized array, so the palette is built from visible pixels only.
                    final var fitPixels = new int[realSize];
                    for (var i = pixels.length - 1; i >= 0; i--) {
                        if (mFilter.test(pixels[i])) {
                            fitPixels[rowIndex] = pixels[i];
                            rowIndex += 1;
                        }
                    }

                    mInnerQuantizer.quantize(fitPixels, maxColors);
                }

                @Override
                public List<Palette.Swatch> getQuantizedColors() {
                    // Delegates so Palette reads the swatches built from the filtered pixels.
                    return mInnerQuantizer.getQuantizedColors();
                }
            }
        }

        private final ColorTester mColorChecker;

        /**
         * Only the first layer of a non-empty LayerDrawable is tested. A null drawable is judged
         * as the default background, a ColorDrawable by its alpha, and anything else by sampling;
         * quantizerFilter matters only in the last case.
         */
        DrawableColorTester(
                @Nullable Drawable d, @QuantizerFilterType int quantizerFilter) {
            if (d instanceof LayerDrawable) {
                final var drawable = ((LayerDrawable) d);
                if (drawable.getNumberOfLayers() > 0) {
                    d = drawable.getDrawable(0);
                }
            }

            if (d == null) {
                mColorChecker =
                        new SingleColorTester(
                                (ColorDrawable) TaskSnapshotHelperImpl.createDefaultBackgroundDrawable());
            } else if (d instanceof ColorDrawable) {
                mColorChecker = new SingleColorTester((ColorDrawable) d);
            } else {
                mColorChecker = new ComplexDrawableTester(d, quantizerFilter);
            }
        }

        /**
         * A fraction from 0 to 1 of what passed the filter; modifySplashIfNeeded treats exactly 0
         * as fully transparent.
         */
        public float passFilterRatio() {
            return mColorChecker.passFilterRatio();
        }
    }

}
