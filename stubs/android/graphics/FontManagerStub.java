/*
 * Declares the font hooks that a registered implementation overrides, and get() asks
 * MiuiStubRegistry for that implementation; every hook body here either does nothing or returns
 * null, false or 0.
 */
package android.graphics;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.fonts.FontStyle;
import android.text.FontConfig;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework's stub FontManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class FontManagerStub {
    public static FontManagerStub get() { return com.miui.base.MiuiStubRegistry.get(FontManagerStub.class); }
    public void addReplacedFontFamily(FontConfig.FontFamily oemFontFamily, Map<String, FontConfig.NamedFamilyList> fallbackList, List<FontConfig.NamedFamilyList> out) {}
    public Typeface checkFont(Typeface typeface, float fontSize) { return null; }
    public Typeface createFallbackFontWithMiuiFamily(Typeface.CustomFallbackBuilder builder, List<android.graphics.fonts.FontFamily> families, String systemFallbackName, FontStyle fontStyle) { return null; }
    public String getFontsXmlPath(String fontsXmlPath) { return null; }
    public FontConfig.NamedFamilyList getReplacedFontFamily(FontConfig.FontFamily in, String fallbackName) { return null; }
    public Typeface getReplacedFontWithStyle(Typeface typeface, int textStyle) { return null; }
    public Typeface getReplacedFontWithWeight(Typeface typeface, int weight, int style) { return null; }
    public void initApplicationInfo(ApplicationInfo appInfo) {}
    public void initHyperFonts() {}
    public boolean isMiuiVariationFont(Typeface typeface) { return false; }
    public boolean isMiuiWebViewFamily(FontConfig.FontFamily fontFamily) { return false; }
    public boolean isSupportMiuiFont() { return false; }
    public Typeface setFamilyName(Typeface typeface, String familyName) { return null; }
    public Typeface setFamilyName(Typeface typeface, String[] familyName) { return null; }
    public Typeface setFamilyNameCreateFromFamily(Typeface typeface) { return null; }
    public Typeface setFamilyNameCreateWeightStyle(Typeface typeface) { return null; }
    public Typeface setFamilyNameCreateWithVariation(Typeface typeface) { return null; }
    public float updateFontScale(Configuration configuration) { return 0; }
    public Typeface useVarFont(Typeface typeface, float fontSize) { return null; }
}
