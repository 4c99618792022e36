/*
 * Maps a requested font weight to one of ten weight levels, then turns a level into a
 * variable-font weight value. getWeightIdx picks the level. getScaleWght looks up per-size range
 * rules and passes them to getWghtInRange, which interpolates between the range ends using
 * FontSettings.sFontScale. getWght reads values from a table that getWghtArray chooses by theme
 * VF, font type and night mode.
 */
package miui.util.font;

import android.content.res.Configuration;

public class FontWght {
    public static final int WEIGHT_THIN         = 100;
    public static final int WEIGHT_EXTRA_LIGHT  = 200;
    public static final int WEIGHT_LIGHT        = 300;
    public static final int WEIGHT_NORMAL       = 350;
    public static final int WEIGHT_REGULAR      = 400;
    public static final int WEIGHT_MEDIUM       = 500;
    public static final int WEIGHT_DEMI_BOLD    = 700;
    public static final int WEIGHT_SEMI_BOLD    = 800;
    public static final int WEIGHT_BOLD         = 900;
    public static final int WEIGHT_HEAVY        = 950;

    /**
     * The WEIGHT_IDX_* constants are positions in this array, and every value table below is
     * indexed the same way.
     */
    public static int[] WEIGHT_ARRAY = new int[]{
            WEIGHT_THIN, WEIGHT_EXTRA_LIGHT, WEIGHT_LIGHT, WEIGHT_NORMAL,
            WEIGHT_REGULAR, WEIGHT_MEDIUM, WEIGHT_DEMI_BOLD, WEIGHT_SEMI_BOLD,
            WEIGHT_BOLD, WEIGHT_HEAVY
    };

    public static final int WEIGHT_IDX_THIN         = 0;
    public static final int WEIGHT_IDX_EXTRA_LIGHT  = 1;
    public static final int WEIGHT_IDX_LIGHT        = 2;
    public static final int WEIGHT_IDX_NORMAL       = 3;
    public static final int WEIGHT_IDX_REGULAR      = 4;
    public static final int WEIGHT_IDX_MEDIUM       = 5;
    public static final int WEIGHT_IDX_DEMI_BOLD    = 6;
    public static final int WEIGHT_IDX_SEMI_BOLD    = 7;
    public static final int WEIGHT_IDX_BOLD         = 8;
    public static final int WEIGHT_IDX_HEAVY        = 9;

    public static final int DEFAULT_IDX            = WEIGHT_IDX_REGULAR;	//WEIGHT_REGULAR

    /**
     * Default values for each level; FontSettings.FONT_VAR_WEIGHT starts out pointing at this
     * array.
     */
    public static int[] MIUI_WGHT = new int[] {
            150, 200, 250, 305, 330, 380, 450, 520, 630, 700
    };

    /**
     * Used when FontSettings.sUiMode is night; most levels are slightly lighter than MIUI_WGHT.
     */
    private static int[] MIUI_WGHT_DARKMODE = new int[] {
            150, 175, 225, 285, 310, 360, 430, 500, 600, 650
    };

    private static int[] MITYPE_WGHT = new int[] {
            10, 20, 30, 40, 50, 60, 70, 80, 90, 100
    };

    private FontWght() {
    }

    /**
     * Finds the first level whose nominal weight is at least the request. Example: 450 maps to
     * index 5 (500), and with isMax it moves up to 6; any weight of 950 or more gives 9.
     */
    public static int getWeightIdx(int weight, boolean isMax, FontType type) {
        int[] w_arr = WEIGHT_ARRAY;

        if (weight >= WEIGHT_HEAVY) return (w_arr.length - 1);

        int idx = -1;
        for (int i = 0; i < w_arr.length; i++) {
            if (weight <= w_arr[i]) {
                idx = i;
                break;
            }
        }

        if (isMax && idx < w_arr.length - 1) idx++;
        return idx;
    }

    /**
     * getRules gives a {low, high} level-index pair for each level at this text size; a negative
     * idx falls back to the regular level with the normal rules.
     */
    public static int getScaleWght(int idx, float textSize, FontType type) {
        int[][] wght = FontScaleRules.getRules(textSize);

        if (idx >= 0) return getWghtInRange(idx, wght[idx], type);
        return getWghtInRange(
                WEIGHT_IDX_REGULAR, FontScaleRules.NORAML_RULES[WEIGHT_IDX_REGULAR], type);
    }

    /**
     * Example with MIUI_WGHT, idx 4 (330) and rangeIdx {2, 6}: scale 25 gives ratio 0.5 and
     * (250+330)/2 = 290, while scale 75 gives (330+450)/2 = 390. The result is truncated to an
     * int.
     */
    private static int getWghtInRange(int idx, int[] rangeIdx, FontType type) {
        int sMin = getWght(rangeIdx[0], type);
        int s    = getWght(idx, type);
        int sMax = getWght(rangeIdx[1], type);

        float ratio;
        int val = s;

        int scale = FontSettings.sFontScale;
        if (scale < 50) {
            ratio = scale / 50.0f;
            val = (int) ((1 - ratio) * sMin + ratio * s);
        } else if (scale > 50) {
            ratio = (scale - 50) / 50.0f;
            val = (int) ((1 - ratio) * s + ratio * sMax);
        }
        return val;
    }

    /**
     * An out-of-range index falls back to the regular level. The recursion ends because every
     * table returned by getWghtArray has ten entries.
     */
    private static int getWght(int idx, FontType type) {
        int[] w = FontWght.getWghtArray(type);
        if (idx >= 0 && idx < w.length) return w[idx];
        return getWght(FontWght.WEIGHT_IDX_REGULAR, type);
    }

    /**
     * Priority: a valid theme VF table first, then the Mitype table for both Mitype types, then
     * the night or day MIUI table.
     */
    private static int[] getWghtArray(FontType type) {
        if (FontSettings.isUsingThemeVF() && FontSettings.checkFontVarWeight()) {
            return FontSettings.FONT_VAR_WEIGHT;
        }
        if (type == FontType.MITYPE || type == FontType.MITYPE_MONO) {
            return MITYPE_WGHT;
        }
        return (FontSettings.sUiMode == Configuration.UI_MODE_NIGHT_YES)
                ? MIUI_WGHT_DARKMODE : MIUI_WGHT;
    }
}
