/*
 * Chooses which font manager replaces typefaces and sends every replacement request through it.
 * recordApplication stores the application and its font version. loadFontSettings and
 * onMiuiFontChanged pick a manager with getCurrentMgr and install it through loadFontManager,
 * which clears the old manager, loads the new one, resets the default typefaces and empties the
 * checked cache. Replacement entry points (replaceTypeface, useVarFont, checkFont and the style
 * and weight variants) load settings lazily, then delegate to doGetReplacedFont. The shared static
 * state is guarded by the TypefaceUtils.class lock, taken by the synchronized methods and by
 * onUiModeChange.
 */
package miui.util;

import android.app.Application;
import android.content.Context;
import android.content.res.MiuiConfiguration;
import android.graphics.Typeface;
import android.os.LocaleList;
import android.text.FontConfig;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.android.text.flags.Flags;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;

import miui.util.font.DefaultFontManager;
import miui.util.font.FontNameUtil;
import miui.util.font.FontScaleUtil;
import miui.util.font.FontSettings;
import miui.util.font.IFontManager;
import miui.util.font.LayoutEngineUtils;
import miui.util.font.MiProFontManager;
import miui.util.font.ThemeFontManager;
import miui.util.font.ThemeVFManager;
import miui.util.font.TypefaceReflectionHelper;

public class TypefaceUtils {
    private static final String TAG = "TypefaceUtils";
    /**
     * Active manager, null until the first load; callers compare it by identity against the four
     * instances below.
     */
    private static IFontManager sManager;
    /**
     * Keyed by Typeface hashCode; an entry marks a typeface that checkFont itself produced, so it
     * is returned unchanged next time. Cleared on UI mode change and on manager reload.
     */
    private static SparseBooleanArray sTypefaceFontChecked = new SparseBooleanArray();
    private static int sLastFontVersion = 0;
    public static Application sApplication;
    /**
     * Negative means not yet read; getScaledDensity fills it lazily and onUiModeChange resets it
     * to -1 to force a re-read.
     */
    private static float sScaledDensity = -1.0f;

    /**
     * Each manager is created once, so == comparisons against these fields identify the active
     * one.
     */
    private static DefaultFontManager sDefManager = new DefaultFontManager();
    private static ThemeFontManager sThemeManager = new ThemeFontManager();
    private static ThemeVFManager sThemeVFManager = new ThemeVFManager();
    private static MiProFontManager sMiProManager = new MiProFontManager();

    public static void recordApplication(Application application) {
        LayoutEngineUtils.recordApplication(application);
        sApplication = application;
        // sApplication was just set, so getContext returns its base context without the reflection
        // lookup.
        if (getContext() != null && getContext().getResources() != null) {
            sLastFontVersion = MiuiConfiguration.getExtraConfig(getContext().getResources().getConfiguration()).getMiuiFontVersion();
        }
    }

    public static int getLastFontVersion() {
        return sLastFontVersion;
    }

    public static Context getContext() {
        if (sApplication == null) {
            initApplicationByReflect();
        }
        // Null when neither recordApplication nor the reflective lookup produced an application.
        return sApplication != null ? sApplication.getBaseContext() : null;
    }

    /**
     * forceReload only bypasses the early return for a null context; it does not force a reload
     * when the chosen manager is already active.
     */
    public static synchronized void loadFontSettings(Context context, boolean forceReload) {
        if (context == null) {
            context = getContext();
        }
        if (!forceReload && context == null) {
            return;
        }
        IFontManager mgr = getCurrentMgr();
        // The first time, if the default manager is chosen, it is stored without loadFont or a
        // default-typeface update.
        if (sManager == null && mgr == sDefManager) {
            sManager = mgr;
            return;
        } else if (sManager == mgr) {
            return;
        }

        // The manager is installed only when FontSettings.loadFontSetting reports true; otherwise
        // sManager keeps its previous value.
        if (FontSettings.loadFontSetting()) {
            loadFontManager(mgr, true);
        }
    }

    public static void onUiModeChange(int uimode) {
        if (sApplication == null) {
            return;
        }
        synchronized (TypefaceUtils.class) {
            sTypefaceFontChecked.clear();
            sScaledDensity = -1.0f;
            FontSettings.updateUiMode(uimode);
        }
    }

    public static synchronized float getScaledDensity() {
        if (sScaledDensity < 0) {
            Context context = getContext();
            if (context != null && context.getResources() != null) {
                sScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            }
        }
        return sScaledDensity;
    }

    public static synchronized Typeface checkFont(Typeface tf, float textSize) {
        if (tf == null || sManager == null) {
            return null;
        }
        // The cache holds replacement results, so a typeface already produced here is not replaced
        // twice.
        if (sTypefaceFontChecked.get(tf.hashCode())) {
            return tf;
        }
        // For the theme or default manager, a typeface it already matches yields null rather than
        // a replacement.
        if ((sManager == sThemeManager || sManager == sDefManager) && sManager.isFontMatched(tf)) {
            return null;
        }
        // Typefaces named as the first fallback font are returned unchanged.
        if (FontNameUtil.isNameOf(FontNameUtil.getFontNames(tf), FontNameUtil.FALLBACK_FONT[0])) {
            return tf;
        }

        loadFontSettings(getContext(), false);
        // doGetReplacedFont and loadFontSettings are synchronized on the same class lock, which is
        // reentrant, so calling them here while holding it is fine.
        Typeface newFont = doGetReplacedFont(tf, getWeight(tf), getStyle(tf), textSize);
        if (newFont != null) {
            sTypefaceFontChecked.put(newFont.hashCode(), true);
        }

        return newFont;
    }

    public static boolean checkSupportMiuiFont() {
        if (Flags.newHyperFont()) {
            return !FontScaleUtil.isCtsBlockListPackage;
        }
        Context context = getContext();
        return !(context != null && "com.android.frameworks.coretests".equals(context.getPackageName()));
    }

    public static void onMiuiFontChanged(MiuiConfiguration miuiConfig, LocaleList localeList) {
        // Before the application is known or Typeface.DEFAULT exists there is nothing to update.
        if (sApplication == null || Typeface.DEFAULT == null) {
            return;
        }
        LayoutEngineUtils.updateLayoutEngine();
        // These FontSettings checks run before getCurrentMgr is consulted below.
        FontSettings.checkMiSansSpecified();
        FontSettings.checkUsingThemeFont();
        FontSettings.checkUsingThemeVF();

        sLastFontVersion = miuiConfig.getMiuiFontVersion();

        IFontManager mgr = getCurrentMgr();
        boolean isLocaleListChanged = FontSettings.updateLocaleList(localeList);
        // updateScaleSetting is evaluated first, so its side effect always runs. A reload happens
        // when the scale changed, when the manager switched, always for either theme manager, or
        // when the locale list changed while MiPro is chosen.
        loadFontManager(mgr, FontSettings.updateScaleSetting(miuiConfig) || sManager != mgr
                || sManager == sThemeManager || sManager == sThemeVFManager || (isLocaleListChanged && sMiProManager == mgr));
    }

    public static synchronized boolean isMiuiVariationFont(Typeface family) {
        return sManager != null && (sManager == sMiProManager || sManager == sThemeVFManager || sManager == sThemeManager) && sManager.isFontMatched(family);
    }

    public static Typeface useVarFont(Typeface font, float textSize) {
        if (font == null) {
            return null;
        }
        return getReplacedFont(null, font, getWeight(font), getStyle(font), textSize);
    }

    public static boolean isMiuiFont(Typeface font) {
        return FontNameUtil.isMiuiFont(font);
    }

    public static Typeface replaceTypeface(Context context, Typeface font) {
        return getReplacedFont(context, font, getWeight(font), getStyle(font), 0);
    }

    public static Typeface replaceTypeface(Context context, Typeface font, float textSize) {
        return getReplacedFont(context, font, getWeight(font), getStyle(font), textSize);
    }

    public static Typeface getReplacedFontWithStyle(Typeface font, int style) {
        // Replacement keeps the source weight but uses the requested style, then copies the
        // source's system family name onto the result.
        Typeface target = getReplacedFont(null, font, getWeight(font), style, 0);
        TypefaceReflectionHelper.setSystemFontFamilyName(target, font.getSystemFontFamilyName());
        return target;
    }

    public static Typeface getReplacedFontWithWeight(Typeface font, int weight, int style) {
        String[] names = FontNameUtil.getFontNames(font);
        boolean isWeight = FontNameUtil.isNameOf(names, "weight-style");
        if (!isWeight) {
            // The typeface's names are rewritten to the weight-style form for the call and
            // restored afterwards, so getWeight and the manager treat the weight as explicit.
            FontNameUtil.setFontNames(font, FontNameUtil.getWeightStyleNames(names));
        }
        Typeface target = getReplacedFont(null, font, weight, style, 0);
        if (!isWeight) {
            FontNameUtil.setFontNames(font, names);
        }
        TypefaceReflectionHelper.setSystemFontFamilyName(target, font.getSystemFontFamilyName());
        return target;
    }

    private static Typeface getReplacedFont(Context context, Typeface font, int weight, int italic, float textSize) {
        loadFontSettings(context, false);
        return doGetReplacedFont(font, weight, italic, textSize);
    }

    /**
     * Returns a one-family list under a fallback name, or null. With a null fallback and a
     * Roboto-Regular.ttf file, the name becomes "sans-serif". With "sans-serif" and a
     * MiSansVF_Overlay.ttf file, the result is null.
     */
    public static FontConfig.NamedFamilyList getReplacedFontFamily(FontConfig.FontFamily fontFamily, String fallback) {
        if (fallback == null) {
            Iterator<FontConfig.Font> fontIterator = fontFamily.getFontList().iterator();
            while (true) {
                if (!fontIterator.hasNext()) {
                    break;
                }
                String fn = fontIterator.next().getFile().getName();
                if ("Roboto-Regular.ttf".equals(fn)) {
                    fallback = "sans-serif";
                    break;
                }
            }
        } else if ("sans-serif".equals(fallback)) {
            Iterator<FontConfig.Font> fontIterator = fontFamily.getFontList().iterator();
            while (true) {
                if (!fontIterator.hasNext()) {
                    break;
                }
                String fn = fontIterator.next().getFile().getName();
                if ("MiSansVF_Overlay.ttf".equals(fn)) {
                    fallback = null;
                    break;
                }
            }
        }
        if (fallback == null) {
            return null;
        }
        return new FontConfig.NamedFamilyList(Collections.singletonList(fontFamily), fallback);
    }

    /**
     * True as soon as any file is a MiSans variable font ending in VF.ttf or Roboto-Regular.ttf.
     */
    public static boolean isMiuiWebViewFamily(FontConfig.FontFamily family) {
        for (FontConfig.Font font : family.getFontList()) {
            String fn = font.getFile().getName();
            if (fn != null && fn.startsWith("MiSans") && fn.endsWith("VF.ttf")) {
                return true;
            }
            if ("Roboto-Regular.ttf".equals(fn)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Typeface doGetReplacedFont(Typeface font, int weight, int italic, float textSize) {
        // A family name containing a path separator marks a typeface loaded from a file, which is
        // returned as given.
        if (sManager == null || isUsingFontFile(FontNameUtil.getFontNames(font))) {
            return font;
        }
        return sManager.getReplacedFont(font, weight, italic, textSize);
    }

    private static boolean isUsingFontFile(String[] familyName) {
        for (String name : familyName) {
            if (name.contains(File.separator)) {
                return true;
            }
        }
        return false;
    }

    private static int getStyle(Typeface font) {
        return font != null ? font.getStyle() : 0;
    }

    private static int getWeight(Typeface font) {
        // Bit 1 is the bold style flag. A bold typeface of weight 700 without the weight-style
        // name yields 400, and weight 200 yields 0. A null font is not bold and gives 400.
        boolean isBold = (getStyle(font) & 1) != 0;
        int weight = font == null ? 400 : font.getWeight();
        return (isBold && !FontNameUtil.isNameOf(FontNameUtil.getFontNames(font), "weight-style")) ? (weight >= 300 ? weight - 300 : 0) : weight;
    }

    private static synchronized void loadFontManager(IFontManager mgr, boolean resetAll) {
        // Nothing changes when resetAll is false or MiUI fonts are unsupported, for example in the
        // core test package or a CTS block-listed package.
        if (mgr == null || !resetAll || !checkSupportMiuiFont()) {
            return;
        }
        if (sManager != null) {
            // The previous manager releases its fonts before it is replaced.
            sManager.clearFont();
        }
        sManager = mgr;
        sManager.loadFont();
        updateDefaultFont();
        sTypefaceFontChecked.clear();
    }

    private static IFontManager getCurrentMgr() {
        // Priority order: theme variable font, then theme font, then MiPro when MiUI fonts are
        // enabled, else the default manager.
        return FontSettings.isUsingThemeVF() ? sThemeVFManager : (FontSettings.isUsingThemeFont() ? sThemeManager : (FontSettings.isMiuiFontEnabled() ? sMiProManager : (sDefManager)));
    }

    private static void updateDefaultFont() {
        Typeface normal = sManager.getBaseFont(0);
        // Without a regular base font, the system defaults are left untouched.
        if (normal == null) {
            return;
        }
        TypefaceReflectionHelper.setDefault(normal);
        // Array order normal, bold, italic, bold-italic follows the Typeface style values 0 to 3.
        TypefaceReflectionHelper.updateDefaultWithStyle(new Typeface[]{normal, sManager.getBaseFont(Typeface.BOLD), sManager.getBaseFont(Typeface.ITALIC), sManager.getBaseFont(Typeface.BOLD_ITALIC)});
    }

    private static void initApplicationByReflect() {
        try {
            if (sApplication == null) {
                // ActivityThread.currentApplication is reached by reflection; any failure is
                // logged and sApplication stays null.
                Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication");
                method.setAccessible(true);
                sApplication = (Application) method.invoke(null);
            }
        } catch (Exception e) {
            Log.w(TAG, "TypefaceUtil.initApplicationByReflect failed", e);
        }
    }
}
