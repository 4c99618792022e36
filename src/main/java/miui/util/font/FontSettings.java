/*
 * Holds the process-wide font state (weight scale, night-mode bit, locale list and the ten-entry
 * variable weight table) and works out from files on disk whether the variable system font, a
 * theme font or a theme variable font is in use. loadFontSetting first pulls a Bundle from
 * MiuiFontManager and, when that throws IllegalStateException, falls back to the Context
 * configuration and Settings; it then refreshes the file-based flags in a fixed order. The update
 * methods change the static fields and call pushFontSetting, which sends the changed key back
 * through setFontInfo only inside the SystemUI package. Many methods lock on FontSettings.class,
 * so these statics are mostly read and written under one lock.
 */
package miui.util.font;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.MiuiConfiguration;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import miui.font.MiuiFontManager;
import miui.os.Build;
import miui.util.TypefaceHelper;
import miui.util.TypefaceUtils;

public class FontSettings {
    /**
     * The path comes from a system property and falls back to the given path when the property is
     * unset.
     */
    public static final String MIPRO_FILE = SystemProperties.get(
            "ro.miui.ui.font.mi_font_path", "/system/fonts/MiSansVF.ttf");

    /**
     * Evaluated once at class initialization, so a font file that appears or disappears later is
     * not noticed.
     */
    public static final boolean HAS_MIUI_VAR_FONT =
            new File(MIPRO_FILE).exists();

    public static final String MITYPE_FILE = "/product/fonts/MitypeVF.ttf";
    public static final String MITYPE_MONO_FILE = "/product/fonts/MitypeMonoVF.ttf";
    public static final String ROBOTO_THEME_FILE = "/data/system/theme/fonts/Roboto-Regular.ttf";

    public static final String THEME_VF_FILE = "/data/system/theme/fonts/MI_Theme_VF.ttf";
    public static final String MISANS_OVERLAY = "/system/fonts/MiSansVF_Overlay.ttf";
    public static final String MISANS_SPECIFIED = "/data/system/theme/fonts/Misans_Specified.ttf";
    public static final String THEME_FONTS_FOLDER = "/data/system/theme/fonts/";

    private static final String TAG = "FontSettings";

    public static final String KEY_FONT_WEIGHT = "key_miui_font_weight_scale";
    public static final String KEY_UI_MODE = "key_miui_ui_mode";
    public static final String KEY_FONT_VAR_WEIGHT = "key_miui_font_var_weight";
    public static final String KEY_LOCALE_LIST = "key_miui_localelist";

    /**
     * Midpoint of the weight scale: FontWght.getWghtInRange leaves the weight unchanged at 50,
     * moves it toward the lower bound below 50 and reaches the upper bound at 100.
     */
    public static final int DEFAULT_SCALE = 50;

    public static final float NORMAL_TEXT_SIZE = 16.0f;


    /**
     * Both the in-memory weight tables and the comma-separated Settings value must have exactly
     * this many entries.
     */
    public static final int WEIGHT_LEVEL_COUNT = 10;
    /**
     * These Boolean flags start as null, meaning "not checked yet", and the matching is* getters
     * fill them in lazily.
     */
    public static Boolean sIsUsingThemeVF;
    public static Boolean sIsUsingThemeFont;
    public static Boolean sIsMiSansSpecified;

    public static final int VF_CACHE_COUNT = 10;

    private FontSettings() {
    }

    /**
     * All three conditions must hold; on international builds the MiSans-specified theme file must
     * also exist.
     */
    public static boolean isMiuiFontEnabled(){
        return HAS_MIUI_VAR_FONT && isMiuiOptimizeEnabled()
                && (!Build.IS_INTERNATIONAL_BUILD
                || isMiSansSpecified());
    }

    public static boolean isMiuiOptimizeEnabled() {
        // An unset property counts as enabled.
        return SystemProperties.getBoolean("persist.sys.miui_optimization", true);
    }

    public static int sUiMode = 0;
    public static int sFontScale = DEFAULT_SCALE;
    public static LocaleList sLocaleList = LocaleList.getDefault();

    /**
     * Starts out as the same array object as FontWght.MIUI_WGHT; later assignments replace it, so
     * callers check it with checkFontVarWeight before relying on its length.
     */
    public static int[] FONT_VAR_WEIGHT = FontWght.MIUI_WGHT;

    public static synchronized void updateUiMode(int mode) {
        // Only the night bits are kept, so FontWght can compare sUiMode directly with
        // UI_MODE_NIGHT_YES.
        sUiMode = mode & Configuration.UI_MODE_NIGHT_MASK;
        pushFontSetting(KEY_UI_MODE);
    }

    public static boolean loadFontSetting() {
        synchronized (FontSettings.class) {
            try {
                Bundle info = MiuiFontManager.getInstance().getFontInfo();
                sFontScale = info.getInt(KEY_FONT_WEIGHT, DEFAULT_SCALE);
                sUiMode = info.getInt(KEY_UI_MODE, 0);
                FONT_VAR_WEIGHT = info.getIntArray(KEY_FONT_VAR_WEIGHT);
                sLocaleList = LocaleList.forLanguageTags(info.getString(KEY_LOCALE_LIST));
                TypefaceHelper.deserializeFontMap(MiuiFontManager.getInstance().getMiuiFontMap());
            } catch (IllegalStateException e) {
                // Fallback path: without a context nothing is loaded and the method reports
                // failure.
                Context ctx = TypefaceUtils.getContext();
                if (ctx == null) {
                    return false;
                }
                sFontScale = readFontSettingScale(ctx);
                sUiMode = ctx.getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                sLocaleList = ctx.getResources().getConfiguration().getLocales();
                FONT_VAR_WEIGHT = getWeightsSettings(ctx);
            }

            // The order matters: checkUsingThemeFont reads the MiSans flag, and checkUsingThemeVF
            // reads the theme-font flag, and the lazy getters reuse a non-null cached value, so
            // running them in a different order would leave them working from stale flags.
            checkMiSansSpecified();
            checkUsingThemeFont();
            checkUsingThemeVF();
            MultiLangHelper.setTextOverlap(sLocaleList);
            return true;
        }
    }

    public static synchronized void pushFontSetting(String key) {
        // Only the SystemUI process shares settings; every other process just keeps its local
        // statics.
        if (!FontScaleUtil.isSystemUIPackage) {
            return;
        }
        Bundle info = new Bundle();
        // An unrecognized key leaves the Bundle empty, and it is still passed to setFontInfo.
        switch (key) {
            case KEY_FONT_VAR_WEIGHT:
                info.putIntArray(KEY_FONT_VAR_WEIGHT, FONT_VAR_WEIGHT);
                break;
            case KEY_FONT_WEIGHT:
                info.putInt(KEY_FONT_WEIGHT, sFontScale);
                break;
            case KEY_UI_MODE:
                info.putInt(KEY_UI_MODE, sUiMode);
                break;
            case KEY_LOCALE_LIST:
                info.putString(KEY_LOCALE_LIST, sLocaleList.toLanguageTags());
                break;
        }
        MiuiFontManager.getInstance().setFontInfo(info);
    }

    public static synchronized Locale getPreferredLocale() {
        // getLocaleList never returns an empty list, so index 0 always exists.
        return getLocaleList().get(0);
    }

    public static synchronized LocaleList getLocaleList() {
        // A null or empty list gives a one-locale fallback: US English on international builds,
        // Simplified Chinese otherwise.
        if (sLocaleList == null || sLocaleList.size() == 0) {
            return new LocaleList(Build.IS_INTERNATIONAL_BUILD
                    ? Locale.US : Locale.SIMPLIFIED_CHINESE);
        }
        return sLocaleList;
    }

    public static synchronized boolean updateLocaleList(LocaleList localeList) {
        // A null list or one equal to the current list is ignored and returns false without
        // pushing anything.
        boolean hasLocalListChanged =
                localeList != null && !localeList.equals(sLocaleList);
        if (hasLocalListChanged) {
            sLocaleList = localeList;
            MultiLangHelper.setTextOverlap(localeList);
            pushFontSetting(KEY_LOCALE_LIST);
            return true;
        }
        return false;
    }

    public static boolean updateScaleSetting(MiuiConfiguration config) {
        synchronized (FontSettings.class) {
            // When the config carries a weight list, that list replaces FONT_VAR_WEIGHT and is
            // written to Settings; otherwise the table is re-read from Settings. Either way the
            // weights are pushed, even when the scale turns out unchanged.
            if (config.extraData != null) {
                ArrayList<Integer> resolveVarList = config.extraData.getIntegerArrayList("font_var_weight");
                if (resolveVarList != null) {
                    FONT_VAR_WEIGHT = resolveVarList.stream().mapToInt(Integer::valueOf).toArray();
                    setWeightsSettings(TypefaceUtils.getContext());
                } else {
                    FONT_VAR_WEIGHT = getWeightsSettings(TypefaceUtils.getContext());
                }
                pushFontSetting(KEY_FONT_VAR_WEIGHT);
                // A missing scale reads as -1 and returns false. Example: sFontScale 50 and scale
                // 60 sets 60, pushes the scale key and returns true.
                int scale = config.extraData.getInt("key_var_font_scale", -1);
                if (scale < 0) {
                    return false;
                }
                if (sFontScale != scale) {
                    sFontScale = scale;
                    pushFontSetting(KEY_FONT_WEIGHT);
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized int[] getWeightsSettings(Context context) {
        // Every failure path (no context, an isolated process, a SecurityException, a missing
        // value, a wrong count or a bad number) returns the current FONT_VAR_WEIGHT.
        if (context == null || UserHandle.isIsolated(context.getUserId())) {
            return FONT_VAR_WEIGHT;
        }

        String resolveWeightStr;
        try {
            resolveWeightStr = Settings.Global.getString(context.getContentResolver(),
                    KEY_FONT_VAR_WEIGHT);
        } catch (SecurityException e) {
            return FONT_VAR_WEIGHT;
        }
        if (resolveWeightStr == null) {
            return FONT_VAR_WEIGHT;
        }

        // The value written by setWeightsSettings ends in a comma, for example "150,200,...,700,",
        // and String.split drops trailing empty strings, so it splits into exactly ten parts.
        String[] weightStr = resolveWeightStr.split(",");
        if (weightStr != null && weightStr.length == WEIGHT_LEVEL_COUNT) {
            int[] readWeights = new int[WEIGHT_LEVEL_COUNT];
            try {
                for (int i = 0; i < WEIGHT_LEVEL_COUNT; i++) {
                    readWeights[i] = Integer.parseInt(weightStr[i]);
                }
            } catch (NumberFormatException e) {
                return FONT_VAR_WEIGHT;
            }
            return readWeights;
        }
        return FONT_VAR_WEIGHT;
    }

    public static synchronized void setWeightsSettings(Context context) {
        if (context == null || UserHandle.isIsolated(context.getUserId())) {
            return;
        }
        // Only SystemUI writes the setting, and only when the table has exactly ten entries.
        if (!FontScaleUtil.isSystemUIPackage || !checkFontVarWeight()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // A comma follows every entry, including the last one; the reader tolerates this.
        for (int weight : FONT_VAR_WEIGHT) {
            builder.append(weight).append(",");
        }
        // A SecurityException is swallowed, so the write is skipped with no report.
        try {
            Settings.Global.putString(context.getContentResolver(),
                    KEY_FONT_VAR_WEIGHT, builder.toString());
        } catch (SecurityException ignore) {
        }
    }

    public static synchronized boolean isUsingThemeFont() {
        if (sIsUsingThemeFont == null) {
            checkUsingThemeFont();
        }
        return sIsUsingThemeFont;
    }

    public static synchronized boolean isUsingThemeVF() {
        if (sIsUsingThemeVF == null) {
            checkUsingThemeVF();
        }
        return sIsUsingThemeVF;
    }

    private static synchronized boolean isMiSansSpecified() {
        if (sIsMiSansSpecified == null) {
            checkMiSansSpecified();
        }
        return sIsMiSansSpecified;
    }

    public static void checkUsingThemeFont() {
        sIsUsingThemeFont = new File(ROBOTO_THEME_FILE).exists();
        // When the MIUI variable font is enabled and MiSans is specified, the theme-font flag is
        // forced to false even if the themed Roboto file exists.
        if (isMiuiFontEnabled() && isMiSansSpecified()) {
            sIsUsingThemeFont = false;
        }
    }

    public static void checkUsingThemeVF() {
        // A theme variable font counts only when a theme font is in use and the theme VF file
        // exists.
        sIsUsingThemeVF = isUsingThemeFont() && new File(THEME_VF_FILE).exists();
    }

    public static void checkMiSansSpecified() {
        sIsMiSansSpecified = new File(MISANS_SPECIFIED).exists();
    }

    public static boolean checkFontVarWeight() {
        return FONT_VAR_WEIGHT != null && FONT_VAR_WEIGHT.length == WEIGHT_LEVEL_COUNT;
    }

    /**
     * A null context is replaced by TypefaceUtils' context. The Global value is read first, with
     * -1 meaning absent, then the System value with a default of 50. Any exception is logged and
     * gives 50.
     */
    public static synchronized int readFontSettingScale(Context ctx) {
        if (ctx == null)
            ctx = TypefaceUtils.getContext();
        if (ctx == null) {
            return DEFAULT_SCALE;
        }
        try {
            int s = Settings.Global.getInt(ctx.getContentResolver(),
                    KEY_FONT_WEIGHT, -1);
            if(s < 0) {
                s = Settings.System.getInt(ctx.getContentResolver(),
                        KEY_FONT_WEIGHT, DEFAULT_SCALE);
            }
            return s;
        } catch (Exception ex) {
            Log.w(TAG, "FontSettings.readFontSettingScale failed", ex);
            return DEFAULT_SCALE;
        }
    }
}
