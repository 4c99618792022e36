/*
 * Substitutes theme font faces for system sans-serif family Typefaces. The constructor fills one
 * ThemeFontInfo with ten family names and weights from Roboto-Regular.ttf, and loadThemeFont
 * builds its caches. getReplacedFont maps an incoming Typeface to a family name and returns the
 * cached theme face, or the incoming font when none exists.
 */
package miui.util.font;

import android.graphics.Typeface;

public class ThemeFontManager extends BaseThemeFontManager {
    private static final String ROBOTO_REGULAR = "Roboto-Regular.ttf";
    private ThemeFontInfo mSysThemeFont;

    public ThemeFontManager() {
        createSysThemeFontInfo();
    }

    @Override
    String getThemePrefix() {
        return "theme-";
    }

    @Override
    void loadThemeFont() {
        mSysThemeFont.loadThemeFont(getThemePrefix(), mThemeFontVer);
    }

    @Override
    public Typeface getReplacedFont(Typeface font, int weight, int style, float size) {
        Typeface newFont = null;
        // A font that already matches and has the requested style is returned unchanged.
        if (!isFontMatched(font) || font.getStyle() != style) {
            String sysFontName = tryConvertToSysFontName(font);
            if (FontNameUtil.isNameOf(sysFontName, mSysThemeFont.names)) {
                newFont = mSysThemeFont.getThemeFontWithStyle(sysFontName, style);
            }
        }
        return newFont != null ? newFont : font;
    }

    @Override
    public void clearFont() {
        mSysThemeFont.clear();
    }

    @Override
    public Typeface getBaseFont(int style) {
        // 900 and 400 both appear in the weights array, so after loading, these keys can hit the
        // cache.
        int weight = (style & Typeface.BOLD) != 0 ? 900 : 400;
        boolean isItalic = (style & Typeface.ITALIC) != 0;
        return mSysThemeFont.getFont(weight, isItalic);
    }

    /**
     * Returns "sans-serif" for a font without names. A name list containing "theme-var" keeps its
     * first name as it is; otherwise that name and the "theme-" prefix go to
     * FontNameUtil.getOriName.
     */
    String tryConvertToSysFontName(Typeface font) {
        String[] fontNames = FontNameUtil.getFontNames(font);
        String sysFontName = "sans-serif";
        if (fontNames.length > 0) {
            String surrogateSysName = FontNameUtil.isNameOf(fontNames, "theme-var") ?
                    fontNames[0] : FontNameUtil.getOriName(fontNames[0], getThemePrefix());
            if (FontNameUtil.isNameOf(surrogateSysName, FontNameUtil.DEFAULT_FONT_NAMES)) {
                sysFontName = surrogateSysName;
            } else {
                sysFontName = FontNameUtil.toSysFontName(surrogateSysName, "mipro", "mitype", "miui",
                        "theme-var");
            }
        }
        return sysFontName;
    }

    /** Generate a Specified FontInfo (Default is Roboto.) */
    private void createSysThemeFontInfo() {
        mSysThemeFont = new ThemeFontInfo();
        mSysThemeFont.names = new String[] {
            "sans-serif",
            "sans-serif-thin",
            "sans-serif-light",
            "sans-serif-medium",
            "sans-serif-black",
            "sans-serif-regular",
            "arial",
            "helvetica",
            "tahoma",
            "verdana"
        };

        mSysThemeFont.file = ROBOTO_REGULAR;
        // Lined up index by index with names; for example, sans-serif-black is 950. Both arrays
        // must stay the same length, because ThemeFontInfo indexes weights by name position.
        mSysThemeFont.weights = new int[] { 400, 100, 300, 500, 950, 900, 400, 400, 400, 400 };
    }
}
