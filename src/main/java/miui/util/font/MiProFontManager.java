/*
 * Replaces typefaces whose names match the MIUI, Mitype Mono or Mitype families with variable-font
 * instances from VFUtils.getVarFont, with a separate FontCache for each family. loadFont picks the
 * MIUI cache shared by every instance for the preferred locale's font path and builds the four
 * default style typefaces. getReplacedFont splits the style bits, scales the text size and sends
 * the request to the matching family's cache. mMiProCache is assigned only in loadFont.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.util.SparseArray;

public class MiProFontManager implements IFontManager, IFontCacheOwner {
    /**
     * Indexed by style bits: 1 is bold and 2 is italic, so 3 is bold italic.
     */
    private Typeface[] mNewDefaultTypefaces = new Typeface[4]; // typeface of 4 style normal, bold, italic, bold|italic

    private FontCache mMiProCache;
    private FontCache mMitypeMonoCache = new FontCache(FontSettings.VF_CACHE_COUNT);
    private FontCache mMitypeCache = new FontCache(FontSettings.VF_CACHE_COUNT);

    /**
     * Shared across instances and keyed by the hash code of the locale-specific font path.
     */
    private static final SparseArray<FontCache> sMiProCaches = new SparseArray<>();

    @Override
    public boolean isFontCached(Typeface font) {
        // The MIUI names are checked first, then "mitype-mono" before "mitype"; a font that
        // matches none reports as not cached.
        final String[] fontNames = FontNameUtil.getFontNames(font);
        FontCache cache = null;
        if (FontNameUtil.isNameOf(fontNames, FontNameUtil.MIUI_NAMES)) {
            cache = mMiProCache;
        } else if (FontNameUtil.isNameOf(fontNames, "mitype-mono")) {
            cache = mMitypeMonoCache;
        } else if (FontNameUtil.isNameOf(fontNames, "mitype")) {
            cache = mMitypeCache;
        }

        return cache != null && cache.isFontCached(font);
    }

    @Override
    public void loadFont() {
        // One shared cache per locale-specific font path
        String varPath = MultiLangHelper.getMiuiFontPathByLocale(FontSettings.getPreferredLocale());
        mMiProCache = sMiProCaches.get(varPath.hashCode());
        if (mMiProCache == null) {
            mMiProCache = new FontCache(FontSettings.VF_CACHE_COUNT);
            sMiProCaches.put(varPath.hashCode(), mMiProCache);
        }

        // i runs through the same bit layout as the style index, so slot i holds the matching
        // bold/italic default at regular weight and normal text size.
        for (int i = 0; i <= 3; i++) {
            final boolean isBold = ((i & 1) != 0);
            final boolean isItalic = ((i & 2) != 0);
            mNewDefaultTypefaces[i] = VFUtils.getVarFont(
                    FontType.MIUI, FontSettings.NORMAL_TEXT_SIZE, FontNameUtil.MIUI_NAMES,
                    mMiProCache, FontWght.WEIGHT_REGULAR, isBold, isItalic, true);
        }
    }

    @Override
    public void clearFont() {
        for (int i = 0; i <= 3; i++) mNewDefaultTypefaces[i] = null;
    }

    @Override
    public Typeface getBaseFont(int style) {
        // style is used directly as the index, so it must be between 0 and 3.
        return mNewDefaultTypefaces[style];
    }

    @Override
    public boolean isFontMatched(Typeface font) {
        return FontNameUtil.isMiuiFont(font);
    }

    @Override
    public Typeface getReplacedFont(Typeface oldFont, int weight, int style, float size) {
        // Example: style 3 gives bold and italic; style 2 gives italic only.
        final boolean isBold = ((style & 1) != 0);
        final boolean isItalic = ((style & 2) != 0);
        Typeface tf = doReplaceWithVarFont(oldFont, weight, size, isBold, isItalic, true);
        // A null result means no family matched, and the original typeface is returned.
        return tf != null ? tf : oldFont;
    }

    private Typeface doReplaceWithVarFont(
            Typeface oldTypeface, int weight, float textSize,
            boolean isBold, boolean isItalic, boolean genBuilder) {

        // The size goes through VFUtils.getScaleTextSize before lookup; the family checks run in
        // the same order as in isFontCached.
        String[] fontNames = FontNameUtil.convertToMiproNames(oldTypeface);
        textSize = VFUtils.getScaleTextSize(textSize);
        if (FontNameUtil.isNameOf(fontNames, FontNameUtil.MIUI_NAMES)) {
            return VFUtils.getVarFont(
                    FontType.MIUI, textSize, fontNames,
                    mMiProCache, weight, isBold, isItalic, genBuilder);
        } else if (FontNameUtil.isNameOf(fontNames, "mitype-mono")) {
            return VFUtils.getVarFont(
                    FontType.MITYPE_MONO, textSize, fontNames,
                    mMitypeMonoCache, weight, isBold, isItalic, genBuilder);
        } else if (FontNameUtil.isNameOf(fontNames, "mitype")) {
            return VFUtils.getVarFont(
                    FontType.MITYPE, textSize, fontNames,
                    mMitypeCache, weight, isBold, isItalic, genBuilder);
        }
        return null;
    }
}
