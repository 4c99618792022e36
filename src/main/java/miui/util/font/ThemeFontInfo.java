/*
 * Builds weight-specific upright and italic Typefaces from one theme font file, caches them, and
 * resolves a family name plus style to one of them. The caller fills names and weights as parallel
 * arrays before loadThemeFont fills cache and cacheItalic. getThemeFontWithStyle turns a name and
 * bold flag into a weight key, and clear empties both caches so the next load rebuilds them.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.util.SparseArray;

class ThemeFontInfo {
    static final int BOLD_WEIGHT_DELTA = 300;
    private static final String REGULAR_FONT_NAME = "sans-serif-regular";
    // cache for normal and italic fonts
    public SparseArray<Typeface> cache = new SparseArray<>();
    public SparseArray<Typeface> cacheItalic = new SparseArray<>();
    // replaced font file
    public String file;
    public String[] names;
    public int[] weights;
    private Typeface mThemeTypeface;

    /**
     * Does nothing while cache holds any entry. Names sharing a weight produce one cached font,
     * labelled with the first such name.
     */
    public void loadThemeFont(String prefix, int fontVer) {
        if (cache.size() > 0) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            int weight = weights[i];
            String[] fontNames = {
                FontNameUtil.setVersion(prefix + names[i], fontVer) };

            createAndCacheFont(file, weight, fontNames);
        }
    }

    public void clear() {
        cache.clear();
        cacheItalic.clear();
        mThemeTypeface = null;
    }

    public Typeface getThemeFontWithStyle(String name, int fontStyle) {
        Typeface font = null;
        int idx = getNameIndex(name, names);
        if (idx >= 0) {
            int weight = weights[idx];
            int finalWeight;
            // For this name, bold maps straight to 900 and regular to 400, whatever its stored
            // weight. Other names add BOLD_WEIGHT_DELTA for bold.
            if (REGULAR_FONT_NAME.equals(name)) {
                finalWeight = ((fontStyle & Typeface.BOLD) != 0) ?
                        900 : 400;
            } else {
                finalWeight = (fontStyle & Typeface.BOLD) != 0 ?
                        weight + BOLD_WEIGHT_DELTA : weight;
            }
            boolean isItalic = (fontStyle & Typeface.ITALIC) != 0;

            // Falls back to the unbolded weight when the bold one is not cached: a weight-500 name
            // asks for 800 when bold, and with 800 missing the 500 font is returned. The result is
            // null for an unknown name or an uncached weight.
            if (finalWeight != weight && cache.indexOfKey(finalWeight) >= 0) {
                // we have cache for the bold text
                font = getFont(finalWeight, isItalic);
            } else if (cache.indexOfKey(weight) >= 0) {
                // we don't have cache for the bold text
                // use normal constructed version
                font = getFont(weight, isItalic);
            }
        }
        return font;
    }

    private static int getNameIndex(String key, String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (key.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    public Typeface getFont(int weight, boolean isItalic) {
        return isItalic ? cacheItalic.get(weight) : cache.get(weight);
    }

    private void createAndCacheFont(String fileName, int weight, String[] fontNames) {
        if (cache.indexOfKey(weight) < 0) {
            // The base Typeface is built once, with the first call's weight, and each weight is
            // derived from it.
            if (mThemeTypeface == null) {
                mThemeTypeface = new Typeface.Builder("/data/system/theme/fonts/"
                        + fileName)
                        .setWeight(weight)
                        .build();
            }
            Typeface fontItalic = TypefaceReflectionHelper
                    .createWeightStyle(mThemeTypeface, weight, true);
            // A null from the helper leaves this weight out of the map, so getFont later returns
            // null for it.
            if (fontItalic != null) {
                fontItalic.setStyle(Typeface.ITALIC);
                FontNameUtil.setFontNames(fontItalic, fontNames);

                cacheItalic.put(weight, fontItalic);
            }
            Typeface font = TypefaceReflectionHelper
                    .createWeightStyle(mThemeTypeface, weight, false);
            if (font != null) {
                font.setStyle(Typeface.NORMAL);
                FontNameUtil.setFontNames(font, fontNames);

                cache.put(weight, font);
            }
        }
    }
}
