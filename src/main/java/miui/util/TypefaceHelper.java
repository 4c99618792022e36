/*
 * Builds Typeface objects from variable font files and caches them in static maps shared by all
 * callers. createVarFont picks one file per FontType through getBaseFont and getFontPath, then has
 * TypefaceReflectionHelper derive the weight and italic variant. createMiuiTypeface chains a
 * locale's list of files into one primary family plus custom fallbacks. serializeFontMap and
 * deserializeFontMap pass the regular locale map through SharedMemory, so a receiving process can
 * fill its maps from it instead of building families from files. Static synchronized methods and
 * the synchronized(TypefaceHelper.class) blocks take the same lock, which guards the caches.
 */
package miui.util;

import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.SharedMemory;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miui.util.font.FontNameUtil;
import miui.util.font.FontSettings;
import miui.util.font.FontType;
import miui.util.font.FontWght;
import miui.util.font.MultiLangHelper;
import miui.util.font.TypefaceReflectionHelper;

public class TypefaceHelper {
    private static final String TAG = "TypefaceHelper";

    private static final String VF_NAME = "VF.ttf";

    /**
     * Fixed-weight families from createFamily, keyed by the path hash plus the weight index, so
     * one file can hold several weights.
     */
    private static final SparseArray<FontFamily> sFamilyCache = new SparseArray();
    /**
     * Variable families from createVariableFamily, keyed by the path hash alone and filled only
     * when a caller asks for caching.
     */
    private static final SparseArray<FontFamily> sVariableFamilyCache = new SparseArray();

    /**
     * Base typefaces per FontType, read and written only while no theme font is active.
     */
    private static Map<FontType, Typeface> sBaseFonts = new HashMap<>();
    /**
     * Regular locale typefaces keyed by the path string from
     * MultiLangHelper.getMiuiFontPathByLocale; this is the map serializeFontMap shares.
     */
    private static Map<String, Typeface> sMiuiBaseFonts = new HashMap<>();
    private static Map<String, Typeface> sMiuiBaseBoldFonts = new HashMap<>();
    /**
     * Set once deserializeFontMap maps the shared memory, even if reading it then fails; a
     * non-null value makes later calls do nothing.
     */
    private static ByteBuffer sMiuiFontMapBuffer = null;

    private static int sFontScale;

    private static boolean sIsUsingThemeFont;

    private TypefaceHelper() { }

    /**
     * Resolves the base typeface for the type and boldness, then derives the requested weight and
     * italic variant from it; a missing base gives null.
     */
    public static synchronized Typeface createVarFont(FontType type, int scaleWght, boolean isBold,
            boolean isItalic) {
        return createTypeface(getBaseFont(type, isBold), scaleWght, isItalic);
    }

    /**
     * With a theme font active, sBaseFonts is neither read nor written, so each call rebuilds the
     * family from the theme file. Otherwise FontType.MIUI with HAS_MIUI_VAR_FONT goes to the
     * locale chain, and other types load their single file once and reuse it.
     */
    private static Typeface getBaseFont(FontType type, boolean isBold) {
        boolean fromCache = !FontSettings.isUsingThemeFont();
        if (fromCache && FontSettings.HAS_MIUI_VAR_FONT && type == FontType.MIUI) {
            return createMiuiTypeface(isBold);
        }
        Typeface ret = null;
        if (fromCache) {
            ret = sBaseFonts.get(type);
        }
        if (ret == null && type != null) {
            FontWght.getScaleWght(4, -1.0f, type);
            // A null path from getFontPath, or a missing file, makes createVariableFamily return
            // null, so the method returns null and caches nothing.
            FontFamily fontFamily = createVariableFamily(getFontPath(type), false);
            if (fontFamily != null) {
                ret = new Typeface.CustomFallbackBuilder(fontFamily).originBuild();
            }
            if (ret != null && fromCache) {
                sBaseFonts.put(type, ret);
            }
        }
        return ret;
    }

    public static SharedMemory serializeFontMap() {
        try {
            synchronized(TypefaceHelper.class) {
                // Only the regular map is serialized; deserializeFontMap derives the bold entries
                // on the receiving side.
                SharedMemory sFontMap = Typeface.serializeFontMap(sMiuiBaseFonts);
                return sFontMap;
            }
        } catch (Exception e) {
            Log.e(TAG, "serializeFontMap failed", e);
        }

        return null;
    }

    public static synchronized void deserializeFontMap(SharedMemory sharedMemory) {
        if (sMiuiFontMapBuffer == null && sharedMemory != null) {
            try {
                sMiuiFontMapBuffer = sharedMemory.mapReadOnly().order(ByteOrder.BIG_ENDIAN);
                Typeface.deserializeFontMap(sMiuiFontMapBuffer, sMiuiBaseFonts);
                // Each bold entry is a new Typeface wrapping the same native_instance as the
                // regular entry under that key.
                for (Map.Entry<String, Typeface> e : sMiuiBaseFonts.entrySet()) {
                    sMiuiBaseBoldFonts.put(e.getKey(),
                            TypefaceReflectionHelper.newTypeface(e.getValue().native_instance));
                }
            } catch (Exception e) {
                Log.e(TAG, "deserializeFontMap failed", e);
            }

            return;
        }
    }

    public static synchronized Typeface createMiuiTypeface(boolean isBold) {
        // Uses the first locale in FontSettings' locale list.
        return createMiuiTypeface(FontSettings.getLocaleList().get(0), isBold);
    }

    public static Typeface createMiuiTypeface(Locale locale, boolean isBold) {
        synchronized(TypefaceHelper.class) {
            String key = MultiLangHelper.getMiuiFontPathByLocale(locale);
            Typeface typeface = null;
            Typeface.CustomFallbackBuilder builder = null;
            // Regular and bold results are cached in separate maps, though the build below takes
            // the same steps for both; isBold only chooses the map.
            typeface = isBold ? sMiuiBaseBoldFonts.get(key) : sMiuiBaseFonts.get(key);
            if (typeface == null) {
                // Files are chained in list order. The first file that loads becomes the primary
                // family and each later one a custom fallback; missing or failing files are
                // skipped.
                for (String path : MultiLangHelper.getMiproFileList(locale)) {
                    FontFamily fontFamily = createVariableFamily(path, true);
                    if (fontFamily != null) {
                        if (builder == null) {
                            builder = new Typeface.CustomFallbackBuilder(fontFamily);
                        } else {
                            builder.addCustomFallback(fontFamily);
                        }
                    }
                }
                // If no file loads, the method returns null and caches nothing, so the next call
                // tries again.
                if (builder == null) {
                    return null;
                }
                typeface = builder.originBuild();
                if (typeface != null) {
                    if (!isBold) {
                        sMiuiBaseFonts.put(key, typeface);
                    } else {
                        sMiuiBaseBoldFonts.put(key, typeface);
                    }
                }
            }

            return typeface;
        }
    }

    private static Typeface createTypeface(Typeface base, int wght, boolean italic) {
        return base == null ? null : TypefaceReflectionHelper.createWeightStyle(base, wght, italic);
    }

    public static synchronized Typeface createFallbackFontWithMiuiFamily(
            Typeface.CustomFallbackBuilder builder, List<FontFamily> families, String fallbackName,
            FontStyle fontStyle) {
        // A null style falls back to weight 400.
        int weight = fontStyle == null ? 400 : fontStyle.getWeight();
        List<FontFamily> miuiFamilies = getMiuiFontFamilies(weight);
        // The locale families are appended to the caller's list only for the build and removed
        // afterwards, leaving the list with its own families. Those remaining families are then
        // added to the result's fontFamilies along with fallbackName.
        if (miuiFamilies != null) {
            families.addAll(miuiFamilies);
        }
        Typeface ret = builder.originBuild();
        if (miuiFamilies != null) {
            families.removeAll(miuiFamilies);
            ret.fontFamilies.addAll(families);
            ret.fallbackName = fallbackName;
        }
        ret.setWeight(weight);
        if (fontStyle != null) {
            int style = ret.getStyle();
            // Slant 1 sets the italic bit (2), and the existing bold bit (1) is kept. Because &
            // binds tighter than |, a bold result with slant 1 becomes 2 | 1 = 3.
            ret.setStyle((fontStyle.getSlant() == 1 ? 2 : 0) | style & 1);
        }
        ret.familyName = FontNameUtil.FALLBACK_FONT;
        return ret;
    }

    private static List<FontFamily> getMiuiFontFamilies(int weight) {
        // Returns null rather than an empty list when the option is off or no file loads, which
        // the caller tests to skip the merge.
        if (!FontSettings.isMiuiOptimizeEnabled()) {
            return null;
        }
        List<String> pathList = MultiLangHelper.getMiproFileList(FontSettings.getLocaleList().get(0));
        List<FontFamily> fontfamilies = new ArrayList();
        for (String path : pathList) {
            FontFamily family = createFamily(path, weight);
            if (family != null) {
                fontfamilies.add(family);
            }
        }
        if (!fontfamilies.isEmpty()) {
            return fontfamilies;
        }
        return null;
    }

    private static FontFamily createFamily(String path, int weight) {
        if (!new File(path).exists()) {
            return null;
        }
        // Snaps the weight to an index into FontWght.MIUI_WGHT, which supplies the wght variation
        // value; weight 400 gives index 4.
        int index = getIdxForSystemWeight(weight);
        int targetWght = FontWght.MIUI_WGHT[index];
        try {
            // The key is path.hashCode() + index, so each weight band of one file gets its own
            // entry.
            FontFamily fontFamily = (FontFamily) sFamilyCache.get(path.hashCode() + index);
            if (fontFamily != null) {
                return fontFamily;
            }
            String langTag = MultiLangHelper.getLangByMiuiFontPath(path);
            Font font = new Font.Builder(new File(path))
                    .setWeight(weight)
                    .setFontVariationSettings("'wght' " + targetWght).build();
            if (langTag == null) {
                fontFamily = new FontFamily.Builder(font).build();
            } else {
                fontFamily = new FontFamily.Builder(font)
                        .build(langTag, 0, false, true, 0);
            }
            sFamilyCache.put(path.hashCode() + index, fontFamily);
            return fontFamily;
        } catch (Exception e) {
            Log.w(TAG, "createFamily failed", e);
            return null;
        }
    }

    /**
     * With useCache false, as getBaseFont passes, a new family is built on every call and never
     * stored. A language tag derived from the path selects the tagged build; otherwise the file
     * becomes a plain variable family.
     */
    private static FontFamily createVariableFamily(String path, boolean useCache) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            FontFamily fontFamily = useCache
                    ? (FontFamily) sVariableFamilyCache.get(path.hashCode())
                    : null;
            if (fontFamily != null) {
                return fontFamily;
            }
            String langTag = MultiLangHelper.getLangByMiuiFontPath(path);
            Font font = new Font.Builder(new File(path)).build();
            if (langTag == null) {
                fontFamily = new FontFamily.Builder(font).buildVariableFamily();
            } else {
                fontFamily = new FontFamily.Builder(font)
                        .build(langTag, 0, false, true, 1);
            }
            if (useCache) {
                sVariableFamilyCache.put(path.hashCode(), fontFamily);
            }
            return fontFamily;
        } catch (Exception e) {
            Log.w(TAG, "createVariableFamily failed", e);
            return null;
        }
    }

    /**
     * Maps a weight to an index in bands: below 200 gives 0, 200 to 349 gives 2, 350 to 499 gives
     * 4, 500 to 799 gives 5, and 800 or more gives 9. For example, 300 gives 2 and 700 gives 5.
     */
    private static int getIdxForSystemWeight(int weight) {
        if (weight < 200) {
            return 0;
        }
        if (weight >= 200 && weight < 350) {
            return 2;
        }
        if (weight >= 350 && weight < 500) {
            return 4;
        }
        if (weight >= 500 && weight < 800) {
            return 5;
        }
        return 9;
    }

    /**
     * An active theme font overrides the type and always yields the overlay file. Without
     * HAS_MIUI_VAR_FONT, or for a type not listed, the path stays null.
     */
    private static String getFontPath(FontType type) {
        String path = null;
        if (FontSettings.isUsingThemeFont()) {
            return "/system/fonts/MiSansVF_Overlay.ttf";
        }
        if (FontSettings.HAS_MIUI_VAR_FONT) {
            if (type == FontType.MIUI) {
                path = FontSettings.MIPRO_FILE;
            } else if (type == FontType.MITYPE_MONO) {
                path = "/product/fonts/MitypeMonoVF.ttf";
            } else if (type == FontType.MITYPE) {
                path = "/product/fonts/MitypeVF.ttf";
            }
        }
        return path;
    }
}
