/*
 * Produces variable-weight Typefaces and reuses them through a FontCache. getVarFont turns a
 * weight and bold or italic flags into a weight index and a scaled weight, and looks that key up
 * in the cache. It creates a font through TypefaceHelper.createVarFont only when the key is
 * missing and creation is allowed. Any font it creates is labelled with names, weight and style
 * before being cached. Two small helpers convert a text size by the scaled density and format
 * caller stack frames.
 */
package miui.util.font;

import android.graphics.Typeface;

import java.util.Arrays;

import miui.util.TypefaceHelper;
import miui.util.TypefaceUtils;

class VFUtils {
    private static final String TAG = "VFUtils";

    private VFUtils() {
    }

    public static Typeface getVarFont(FontType type, float textSize, String[] fontNames, FontCache cache, int weight, boolean isBold, boolean isItalic, boolean allowCreate) {
        Typeface cachedFont;
        // Names marked weight-style derive the index from the explicit weight; other names use a
        // grade taken from the names and the bold flag.
        boolean useWeight = FontNameUtil.isNameOf(fontNames, "weight-style");
        int weightIdx = useWeight ? FontWght.getWeightIdx(weight, isBold, type) : FontNameUtil.getGradeIndex(fontNames, isBold);
        int scaleWght = FontWght.getScaleWght(weightIdx, textSize, type);
        int style = isItalic ? 2 : 0;
        // For weight-style fonts, bold is already part of the weight index, so the bold flag is
        // cleared and the weight is left alone. Otherwise bold sets style bit 1 and raises the
        // weight, so 400 becomes 700 and 900 becomes 1000.
        if (useWeight) {
            isBold = false;
        } else if (isBold) {
            style |= 1;
            weight = weight < 700 ? weight + 300 : 1000;
        }
        if (cache != null) {
            // The lookup uses the same adjusted weight, flags and scaled weight as the cacheFont
            // call below, so a stored font is found again.
            cachedFont = cache.getCachedFont(weight, isBold, isItalic, scaleWght);
        } else {
            cachedFont = null;
        }
        if (cachedFont == null && allowCreate && (cachedFont = TypefaceHelper.createVarFont(type, scaleWght, isBold, isItalic)) != null) {
            FontNameUtil.setFontNames(cachedFont, fontNames);
            cachedFont.setWeight(weight);
            if (useWeight) {
                // For weight-style fonts, the created font's own style bits are merged in.
                style |= cachedFont.getStyle();
            }
            cachedFont.setStyle(style);
            if (cache != null) {
                cache.cacheFont(cachedFont, FontScaleRules.getSizeGrade(textSize), weight, isBold, isItalic, scaleWght);
            }
        }
        return cachedFont;
    }

    public static float getScaleTextSize(float textSize) {
        float scaledDensity = TypefaceUtils.getScaledDensity();
        // A negative density yields -1, the same size value ThemeVFManager passes for
        // replacements. A zero density is not caught, so a positive size becomes Infinity.
        if (scaledDensity < 0.0f) {
            return -1.0f;
        }
        return textSize / scaledDensity;
    }

    public static String getStackTrace(int length) {
        // With length 5, the end index is 9, so subList(3, 9) returns up to six frames, one more
        // than length. Math.min cuts the range at a shallower stack's end.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Skip the first three frames, starting from the caller's caller
        return Arrays.toString(Arrays.asList(stackTrace).subList(3, Math.min(stackTrace.length, length + 4)).toArray());
    }
}
