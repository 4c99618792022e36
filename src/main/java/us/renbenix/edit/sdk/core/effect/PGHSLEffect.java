/*
 * Holds hue, saturation and lightness adjustments for eight color bands and turns them into a
 * PGEft that runs the "LightZ_HSL" GPU command. Callers set a band either through its own setter
 * or through setColorValue with one of the COLORS strings. buildEft then packs every band into one
 * PGParam whose val is a comma-joined triple. The render and make paths build identical effects.
 * buildParamJson yields an empty object and parseParamJson ignores its input, so band values live
 * only in the fields and move between instances through copyValue.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGHSLEffect extends PGAbsEffect {

    /**
     * Lookup keys for setColorValue and getColorValue. The position of a matching string picks the
     * band, in the order red, orange, yellow, green, cyan, blue, purple, magenta. A string not in
     * this array matches nothing.
     */
    public static final String[] COLORS = new String[]{
            "#d24444",
            "#e87a43",
            "#e8c745",
            "#4ea552",
            "#4fb6ab",
            "#4585c4",
            "#8b5db6",
            "#bf58ab"
    };


    /**
     * Parameter keys, one per band, under which buildEft stores that band's triple in
     * eft_param_map; the eight keys are distinct, so no band overwrites another.
     */
    private static final String HUE_MAGENTA = "Hue_Magenta";
    private static final String HUE_PURPLE = "Hue_Purple";
    private static final String HUE_BLUE = "Hue_Blue";
    private static final String HUE_CYAN = "Hue_Cyan";
    private static final String HUE_GREEN = "Hue_Green";
    private static final String HUE_YELLOW = "Hue_Yellow";
    private static final String HUE_ORANGE = "Hue_Orange";
    private static final String HUE_RED = "Hue_Red";

    /**
     * Each band keeps three floats in hue, saturation, lightness order; all start at 0, which
     * matches getNoEffectValue.
     */
    private float mHueRed;
    private float mSaturationRed;
    private float mLightRed;

    private float mHueOrange;
    private float mSaturationOrange;
    private float mLightOrange;

    private float mHueYellow;
    private float mSaturationYellow;
    private float mLightYellow;

    private float mHueGreen;
    private float mSaturationGreen;
    private float mLightGreen;

    private float mHueCyan;
    private float mSaturationCyan;
    private float mLightCyan;

    private float mHueBlue;
    private float mSaturationBlue;
    private float mLightBlue;

    private float mHuePurple;
    private float mSaturationPurple;
    private float mLightPurple;

    private float mHueMagenta;
    private float mSaturationMagenta;
    private float mLightMagenta;

    /**
     * Used as the effect key and as both the GPU and preview command, so all three stay in step.
     */
    private static final String GPU_CMD = "LightZ_HSL";


    /**
     * Sets the inherited effect key, so code that looks effects up by key finds this one under
     * "LightZ_HSL".
     */
    public PGHSLEffect() {
        mEffectKey = GPU_CMD;
    }

    /**
     * Builds a new PGEft on each call from the current fields. Float concatenation gives strings
     * such as hue 10, saturation -5, lightness 0 turning into "10.0,-5.0,0.0". Every param repeats
     * the effect's gpu_cmd in eft_gpu_cmd.
     */
    private PGEft buildEft() {
        PGEft pgEft = new PGEft();
        pgEft.gpu_cmd = GPU_CMD;
        pgEft.preview_cmd = GPU_CMD;
        PGParam pgParam = new PGParam();
        pgParam.param_key = HUE_RED;
        pgParam.eft_gpu_cmd = pgEft.gpu_cmd;
        pgParam.val = mHueRed + "," + mSaturationRed + "," + mLightRed;
        pgEft.eft_param_map.put(pgParam.param_key, pgParam);

        pgParam = new PGParam();
        pgParam.param_key = HUE_ORANGE;
        pgParam.eft_gpu_cmd = pgEft.gpu_cmd;
        pgParam.val = mHueOrange + "," + mSaturationOrange + "," + mLightOrange;
        pgEft.eft_param_map.put(pgParam.param_key, pgParam);

        pgParam = new PGParam();
        pgParam.param_key = HUE_YELLOW;
        pgParam.eft_gpu_cmd = pgEft.gpu_cmd;
        pgParam.val = mHueYellow + "," + mSaturationYellow + "," + mLightYellow;
        pgEft.eft_param_map.put(pgParam.param_key, pgParam);

        pgParam = new PGParam();
        pgParam.param_key = HUE_GREEN;
        pgParam.eft_gpu_cmd = pgEft.gpu_cmd;
        pgParam.val = mHueGreen + "," + mSaturationGreen + "," + mLightGreen;
        pgEft.eft_param_map.put(pgParam.param_key, pgParam);

        pgParam = new PGParam();
        pgParam.param_key = HUE_CYAN;
        pgParam.eft_gpu_cmd = pgEft.gpu_cmd;
        pgParam.val = mHueCyan + "," + mSaturationCyan + "," + mLightCyan;
        pgEft.eft_param_map.put(pgParam.param_key, pgParam);

        pgParam = new PGParam();
        pgParam.param_key = HUE_BLUE;
        pgParam.eft_gpu_cmd = pgEft.gpu_cmd;
        pgParam.val = mHueBlue + "," + mSaturationBlue + "," + mLightBlue;
        pgEft.eft_param_map.put(pgParam.param_key, pgParam);

        pgParam = new PGParam();
        pgParam.param_key = HUE_PURPLE;
        pgParam.eft_gpu_cmd = pgEft.gpu_cmd;
        pgParam.val = mHuePurple + "," + mSaturationPurple + "," + mLightPurple;
        pgEft.eft_param_map.put(pgParam.param_key, pgParam);

        pgParam = new PGParam();
        pgParam.param_key = HUE_MAGENTA;
        pgParam.eft_gpu_cmd = pgEft.gpu_cmd;
        pgParam.val = mHueMagenta + "," + mSaturationMagenta + "," + mLightMagenta;
        pgEft.eft_param_map.put(pgParam.param_key, pgParam);
        return pgEft;
    }

    /**
     * Slider range -100 to 100 in steps of 1; the setters do not clamp to it, so out-of-range
     * values pass straight into the param strings.
     */
    public int getMinValue() {
        return -100;
    }

    public int getMaxValue() {
        return 100;
    }

    public int getStepValue() {
        return 1;
    }

    public int getDefaultValue() {
        return 0;
    }

    public int getNoEffectValue() {
        return 0;
    }

    /**
     * Render and make share buildEft, so each returns a separate object with equal contents.
     */
    @Override
    public PGEft buildRenderEft() {
        return buildEft();
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    /**
     * Returns "{}", since no band values are written.
     */
    @Override
    public String buildParamJson() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    public void parseParamJson(String param) {

    }

    /**
     * Returns a new array of hue, saturation, lightness, so changing it does not change the
     * effect; the other band getters work the same way.
     */
    public float[] getRed() {
        float[] red = new float[3];
        red[0] = mHueRed;
        red[1] = mSaturationRed;
        red[2] = mLightRed;
        return red;
    }

    /**
     * Arguments are hue, saturation, lightness in that order, stored without checks; the other
     * band setters follow the same order.
     */
    public void setRed(float ch, float cs, float cl) {
        mHueRed = ch;
        mSaturationRed = cs;
        mLightRed = cl;
    }

    public float[] getOrange() {
        float[] orange = new float[3];
        orange[0] = mHueOrange;
        orange[1] = mSaturationOrange;
        orange[2] = mLightOrange;
        return orange;
    }

    public void setOrange(float mh, float ms, float ml) {
        mHueOrange = mh;
        mSaturationOrange = ms;
        mLightOrange = ml;
    }

    public float[] getYellow() {
        float[] yellow = new float[3];
        yellow[0] = mHueYellow;
        yellow[1] = mSaturationYellow;
        yellow[2] = mLightYellow;
        return yellow;
    }

    public void setYellow(float mh, float ms, float ml) {
        mHueYellow = mh;
        mSaturationYellow = ms;
        mLightYellow = ml;
    }

    public float[] getGreen() {
        float[] green = new float[3];
        green[0] = mHueGreen;
        green[1] = mSaturationGreen;
        green[2] = mLightGreen;
        return green;
    }

    public void setGreen(float mh, float ms, float ml) {
        mHueGreen = mh;
        mSaturationGreen = ms;
        mLightGreen = ml;
    }

    public float[] getCyan() {
        float[] cyan = new float[3];
        cyan[0] = mHueCyan;
        cyan[1] = mSaturationCyan;
        cyan[2] = mLightCyan;
        return cyan;
    }

    public void setCyan(float mh, float ms, float ml) {
        mHueCyan = mh;
        mSaturationCyan = ms;
        mLightCyan = ml;
    }

    public float[] getBlue() {
        float[] blue = new float[3];
        blue[0] = mHueBlue;
        blue[1] = mSaturationBlue;
        blue[2] = mLightBlue;
        return blue;
    }

    public void setBlue(float mh, float ms, float ml) {
        mHueBlue = mh;
        mSaturationBlue = ms;
        mLightBlue = ml;
    }

    public float[] getPurple() {
        float[] purple = new float[3];
        purple[0] = mHuePurple;
        purple[1] = mSaturationPurple;
        purple[2] = mLightPurple;
        return purple;
    }

    public void setPurple(float mh, float ms, float ml) {
        mHuePurple = mh;
        mSaturationPurple = ms;
        mLightPurple = ml;
    }

    public float[] getMagenta() {
        float[] magenta = new float[3];
        magenta[0] = mHueMagenta;
        magenta[1] = mSaturationMagenta;
        magenta[2] = mLightMagenta;
        return magenta;
    }

    public void setMagenta(float mh, float ms, float ml) {
        mHueMagenta = mh;
        mSaturationMagenta = ms;
        mLightMagenta = ml;
    }

    /**
     * Copies all 24 values from hslEffect, which must not be null. Each band getter is called
     * three times, allocating a fresh array each time.
     */
    public void copyValue(PGHSLEffect hslEffect) {

        setRed(hslEffect.getRed()[0], hslEffect.getRed()[1], hslEffect.getRed()[2]);
        setOrange(hslEffect.getOrange()[0], hslEffect.getOrange()[1], hslEffect.getOrange()[2]);
        setYellow(hslEffect.getYellow()[0], hslEffect.getYellow()[1], hslEffect.getYellow()[2]);

        setGreen(hslEffect.getGreen()[0], hslEffect.getGreen()[1], hslEffect.getGreen()[2]);
        setCyan(hslEffect.getCyan()[0], hslEffect.getCyan()[1], hslEffect.getCyan()[2]);
        setBlue(hslEffect.getBlue()[0], hslEffect.getBlue()[1], hslEffect.getBlue()[2]);

        setPurple(hslEffect.getPurple()[0], hslEffect.getPurple()[1], hslEffect.getPurple()[2]);
        setMagenta(hslEffect.getMagenta()[0], hslEffect.getMagenta()[1], hslEffect.getMagenta()[2]);
    }

    /**
     * Finds the band by linear search with a case-sensitive equals, so "#4ea552" sets green at
     * index 3 while "#4EA552" or null changes nothing. The break stops after the first match.
     */
    public void setColorValue(String color, float h, float s, float l) {

        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].equals(color)) {
                if (i == 0) {
                    setRed(h, s, l);
                } else if (i == 1) {
                    setOrange(h, s, l);
                } else if (i == 2) {
                    setYellow(h, s, l);
                } else if (i == 3) {
                    setGreen(h, s, l);
                } else if (i == 4) {
                    setCyan(h, s, l);
                } else if (i == 5) {
                    setBlue(h, s, l);
                } else if (i == 6) {
                    setPurple(h, s, l);
                } else if (i == 7) {
                    setMagenta(h, s, l);
                }
                break;
            }
        }

    }

    /**
     * Returns a new triple for the matching band, or null when color is not in COLORS or is null,
     * so callers must check for null.
     */
    public float[] getColorValue(String color) {
        float[] colorFloat = null;
        for (int i = 0; i < COLORS.length; i++) {

            if (COLORS[i].equals(color)) {
                if (i == 0) {
                    colorFloat = getRed();
                } else if (i == 1) {
                    colorFloat = getOrange();
                } else if (i == 2) {
                    colorFloat = getYellow();
                } else if (i == 3) {
                    colorFloat = getGreen();
                } else if (i == 4) {
                    colorFloat = getCyan();
                } else if (i == 5) {
                    colorFloat = getBlue();
                } else if (i == 6) {
                    colorFloat = getPurple();
                } else if (i == 7) {
                    colorFloat = getMagenta();
                }
                break;
            }
        }
        return colorFloat;
    }

}
