/*
 * Routes the platform's font hooks to the TypefaceUtils, TypefaceHelper, FontNameUtil and
 * FontScaleUtil helpers, with little logic of its own. Most methods forward their arguments
 * unchanged. addReplacedFontFamily filters a replacement family against existing fallback names,
 * and getFontsXmlPath probes candidate config files. The setFamilyName variants all funnel into
 * the String[] overload, which writes the names into the Typeface through TypefaceProxy and
 * returns that same object.
 */
package android.graphics;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.fonts.FontStyle;
import android.text.FontConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import miui.util.TypefaceHelper;
import miui.util.TypefaceUtils;
import miui.util.font.FontNameUtil;
import miui.util.font.FontScaleUtil;

public class FontManagerStubImpl extends FontManagerStub {
    private static final String TAG = "FontManagerStub";

    @Override
    public boolean isSupportMiuiFont() {
        return TypefaceUtils.checkSupportMiuiFont();
    }

    @Override
    public Typeface checkFont(Typeface typeface, float fontSize) {
        return TypefaceUtils.checkFont(typeface, fontSize);
    }

    @Override
    public Typeface useVarFont(Typeface typeface, float fontSize) {
        return TypefaceUtils.useVarFont(typeface, fontSize);
    }

    public boolean isMiuiVariationFont(Typeface typeface) {
        return TypefaceUtils.isMiuiVariationFont(typeface);
    }

    public Typeface createFallbackFontWithMiuiFamily(Typeface.CustomFallbackBuilder builder, List<android.graphics.fonts.FontFamily> families, String systemFallbackName, FontStyle fontStyle) {
        return TypefaceHelper.createFallbackFontWithMiuiFamily(builder, families, systemFallbackName, fontStyle);
    }

    public Typeface getReplacedFontWithStyle(Typeface typeface, int textStyle) {
        return TypefaceUtils.getReplacedFontWithStyle(typeface, textStyle);
    }

    public Typeface getReplacedFontWithWeight(Typeface typeface, int weight, int style) {
        return TypefaceUtils.getReplacedFontWithWeight(typeface, weight, style);
    }

    public FontConfig.NamedFamilyList getReplacedFontFamily(FontConfig.FontFamily in, String fallbackName) {
        return TypefaceUtils.getReplacedFontFamily(in, fallbackName);
    }

    /**
     * Adds the replacement for the given family to out only when one exists and its name is not
     * already a key of fallbackList, so a name already registered is not added twice. A null
     * replacement leaves out unchanged.
     */
    public void addReplacedFontFamily(FontConfig.FontFamily oemFontFamily, Map<String, FontConfig.NamedFamilyList> fallbackList, List<FontConfig.NamedFamilyList> out) {
        FontConfig.NamedFamilyList fontFamily = getReplacedFontFamily(oemFontFamily, null);
        if (fontFamily != null && !fallbackList.containsKey(fontFamily.getName())) {
            out.add(fontFamily);
        }
    }

    public boolean isMiuiWebViewFamily(FontConfig.FontFamily fontFamily) {
        return TypefaceUtils.isMiuiWebViewFamily(fontFamily);
    }

    // Returns the first of the candidate paths that can be opened, or the given path if none can.
    public String getFontsXmlPath(String fontsXmlPath) {
        // The caller's path is tried first and the fixed system_ext file second, so a caller path
        // that opens always wins.
        String[] pathArray = {fontsXmlPath, "/system_ext/etc/miui_font_fallback.xml"};
        for (String path : pathArray) {
            InputStream s = null;
            try {
                // Opening a stream serves as the existence and readability test, and the stream is
                // closed at once because only the path is returned. Any exception, such as a
                // missing file, moves the loop on to the next candidate.
                s = new FileInputStream(path);
                s.close();
                return path;
            } catch (Exception e) {
            }
        }
        // Reached only when neither file opens; the caller's original path is returned unchanged.
        return fontsXmlPath;
    }

    public void initHyperFonts() {
        TypefaceUtils.loadFontSettings(null, true);
    }

    public Typeface setFamilyNameCreateWeightStyle(Typeface typeface) {
        // The weight and style names are computed from the typeface itself, while the variation
        // and create-from-family variants use fixed name arrays from FontNameUtil.
        return setFamilyName(typeface, FontNameUtil.getWeightStyleNames(typeface));
    }

    public Typeface setFamilyNameCreateWithVariation(Typeface typeface) {
        return setFamilyName(typeface, FontNameUtil.VARIATION_FONT_NAMES);
    }

    public Typeface setFamilyNameCreateFromFamily(Typeface typeface) {
        return setFamilyName(typeface, FontNameUtil.CREATE_FROM_FAMILIES);
    }

    public Typeface setFamilyName(Typeface typeface, String familyName) {
        // Wraps the single name in a one-element array, so both overloads store the same shape.
        return setFamilyName(typeface, new String[]{familyName});
    }

    public Typeface setFamilyName(Typeface typeface, String[] familyName) {
        // Mutates the given typeface through the proxy field and returns the same reference rather
        // than a new typeface.
        TypefaceProxy.familyName.set(typeface, familyName);
        return typeface;
    }

    public float updateFontScale(Configuration configuration) {
        return FontScaleUtil.updateFontScale(configuration);
    }

    public void initApplicationInfo(ApplicationInfo appInfo) {
        FontScaleUtil.initApplicationInfo(appInfo);
    }
}
