/*
 * Supplies themed variable fonts. loadThemeFont builds a regular default through
 * VFUtils.getVarFont at size 16 and weight 400, then derives bold, italic and bold-italic defaults
 * by calling getReplacedFont on it. getReplacedFont maps mipro, miui and mitype font names onto
 * the theme-var prefix and asks VFUtils for a matching font. All of these share the FontCache made
 * in the constructor. clearFont resets the four defaults and empties that cache, so getBaseFont
 * returns null until loadThemeFont succeeds again.
 */
package miui.util.font;

import android.graphics.Typeface;

import java.util.Arrays;

public class ThemeVFManager extends BaseThemeFontManager implements IFontCacheOwner {

    Typeface mDefault;
    Typeface mDefaultBold;
    Typeface mDefaultBoldItalic;
    Typeface mDefaultItalic;
    FontCache mFontCache;

    public ThemeVFManager() {
        this.mFontCache = new FontCache(10);
    }

    @Override
    String getThemePrefix() {
        return "theme-var";
    }

    @Override
    void loadThemeFont() {
        String[] defaultNames = {FontNameUtil.setVersion("theme-var-regular", mThemeFontVer)};
        this.mDefault = VFUtils.getVarFont(FontType.MIUI, 16.0f, defaultNames, mFontCache, 400, false, false, true);
        // If creation fails, the derived defaults are left as they were, which is null on first
        // load.
        if (this.mDefault != null) {
            FontNameUtil.setFontNames(this.mDefault, defaultNames);
            // Style bits follow getBaseFont: 1 is bold, 2 is italic and 3 is both. Weight stays
            // 400 because bold is added later: mDefault carries weight 400, so style 1 expects
            // 700, misses the match check, and is rebuilt.
            this.mDefaultBold = getReplacedFont(this.mDefault, 400, 1, 16.0f);
            this.mDefaultItalic = getReplacedFont(this.mDefault, 400, 2, 16.0f);
            this.mDefaultBoldItalic = getReplacedFont(this.mDefault, 400, 3, 16.0f);
        }
    }

    @Override
    public boolean isFontCached(Typeface font) {
        return this.mFontCache.isFontCached(font);
    }

    @Override
    public Typeface getReplacedFont(Typeface font, int weight, int style, float size) {
        Typeface newFont = null;
        int desiredWeight = weight;
        // Bold raises the weight by 300, capped at 1000
        if ((style & 1) != 0) {
            // For example, 400 becomes 700 and 800 becomes 1000.
            desiredWeight = weight < 700 ? weight + 300 : 1000;
        }
        // A font that already matches in family, style and bold-adjusted weight is returned
        // unchanged. Replacement passes the unadjusted weight because getVarFont adds the bold
        // increase itself.
        if (!isFontMatched(font) || font.getStyle() != style || font.getWeight() != desiredWeight) {
            newFont = doReplaceWithVarFont(font, weight, (style & 1) != 0, (style & 2) != 0, true);
        }
        // Falls back to the input font when no name maps to theme-var or when no variable font
        // could be obtained.
        return newFont != null ? newFont : font;
    }

    @Override
    public void clearFont() {
        this.mDefaultBold = null;
        this.mDefaultItalic = null;
        this.mDefaultBoldItalic = null;
        this.mDefault = null;
        this.mFontCache.clear();
    }

    @Override
    public Typeface getBaseFont(int style) {
        switch (style) {
            case 0:
                return this.mDefault;
            case 1:
                return this.mDefaultBold;
            case 2:
                return this.mDefaultItalic;
            case 3:
                return this.mDefaultBoldItalic;
            default:
                return null;
        }
    }

    /**
     * Unlike loadThemeFont, this passes -1 as the text size to getVarFont. It returns null when
     * none of the font's names is rewritten.
     */
    private Typeface doReplaceWithVarFont(Typeface font, int weight, boolean isBold, boolean isItalic, boolean allowCreate) {
        String[] newFontNames = updateTypefaceName(FontNameUtil.convertToMiproNames(font));
        if (newFontNames != null) {
            return VFUtils.getVarFont(FontType.MIUI, -1.0f, newFontNames, mFontCache, weight, isBold, isItalic, allowCreate);
        }
        return null;
    }

    /**
     * Copies the array only on the first rewritten name, so the input array is never modified.
     * Unmatched entries keep their original names, and null is returned when nothing matched.
     */
    private String[] updateTypefaceName(String[] fontNames) {
        String[] newFontNames = null;
        for (int i = 0; i < fontNames.length; i++) {
            String newName = updateName(fontNames[i]);
            if (newName != null) {
                if (newFontNames == null) {
                    newFontNames = Arrays.copyOf(fontNames, fontNames.length);
                }
                newFontNames[i] = newName;
            }
        }
        return newFontNames;
    }

    private String updateName(String name) {
        String newName = null;
        // Order matters: mitype-mono is tested before mitype, so a name matching both is rewritten
        // as a whole. replace swaps every occurrence of the matched prefix.
        if (FontNameUtil.isNameOf(name, "mipro")) {
            newName = name.replace("mipro", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "miui")) {
            newName = name.replace("miui", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "mitype-mono")) {
            newName = name.replace("mitype-mono", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "mitype")) {
            newName = name.replace("mitype", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "theme-var")) {
            newName = name;
        }
        if (newName != null) {
            newName = FontNameUtil.setVersion(newName, mThemeFontVer);
        }
        return newName;
    }
}
