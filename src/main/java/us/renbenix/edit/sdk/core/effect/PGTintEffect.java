/*
 * Holds cyan, red and yellow tint amounts for shadows, midtones and highlights, and turns them
 * into a render effect for one GPU command. Callers set each tone band through its setter, then
 * buildRenderEft or buildMakeEft reads the nine fields and packs each band into a comma-separated
 * parameter keyed by band name. The getters return fresh arrays, and copyValue moves all nine
 * values from another instance through those getters.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

/**
 * 色调效果
 */
public class PGTintEffect extends PGAbsEffect {

    /**
     * Used as the effect key set in the constructor, and as the gpu, preview and per-parameter
     * command of every effect built here.
     */
    private static final String GPU_CMD = "LightZ_HSL";

    /**
     * Parameter keys in eft_param_map; each maps to the value string of one tone band.
     */
    private static final String SHADOW_COLOR = "ShadowColor";
    private static final String MIDDLE_COLOR = "MiddleColor";
    private static final String HIGH_LIGHT_COLOR = "HighlightColor";

    /**
     * Per-band tint amounts, zero until a setter runs; nothing here clamps them to the -100..100
     * range the getters below report.
     */
    private float mCyanShadow;
    private float mRedShadow;
    private float mYellowShadow;

    private float mCyanMiddle;
    private float mRedMiddle;
    private float mYellowMiddle;

    private float mCyanHighlight;
    private float mRedHighlight;
    private float mYellowHighlight;


    public PGTintEffect() {
        mEffectKey = GPU_CMD;
    }

    @Override
    public String buildParamJson() {
        JSONObject root = new JSONObject();

        return root.toString();
    }

    @Override
    public void parseParamJson(String paramsJson) {

    }

    /**
     * Slider bounds for callers: -100 to 100 in steps of 1 gives 201 positions, with 0 as both the
     * default and the no-effect value.
     */
    public int getNoEffectValue() {
        return 0;
    }

    public int getMinValue() {
        return -100;
    }

    public int getStepValue() {
        return 1;
    }

    public int getMaxValue() {
        return 100;
    }

    public int getDefaultValue() {
        return 0;
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();
        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam shadowParam = new PGParam();
        shadowParam.param_key = SHADOW_COLOR;
        shadowParam.eft_gpu_cmd = GPU_CMD;
        // Float concatenation prints a decimal point, so setShadowColor(10, -5, 0) gives
        // "10.0,-5.0,0.0,1"; the shadow and middle strings end in "1", while the highlight string
        // ends in "0".
        shadowParam.val = mCyanShadow + "," + mRedShadow + "," + mYellowShadow + "," + "1";
        // The map is keyed by param_key, so each band takes exactly one slot.
        eft.eft_param_map.put(shadowParam.param_key, shadowParam);

        PGParam middleParam = new PGParam();
        middleParam.param_key = MIDDLE_COLOR;
        middleParam.eft_gpu_cmd = GPU_CMD;
        middleParam.val = mCyanMiddle + "," + mRedMiddle + "," + mYellowMiddle + "," + "1";
        eft.eft_param_map.put(middleParam.param_key, middleParam);

        PGParam highlightParam = new PGParam();
        highlightParam.param_key = HIGH_LIGHT_COLOR;
        highlightParam.eft_gpu_cmd = GPU_CMD;
        highlightParam.val = mCyanHighlight + "," + mRedHighlight + "," + mYellowHighlight + "," + "0";
        eft.eft_param_map.put(highlightParam.param_key, highlightParam);

        return eft;
    }

    /**
     * Builds the same three parameters as buildRenderEft from the current fields; buildMakeEft
     * returns its result.
     */
    private PGEft buildEft() {
        PGEft eft = new PGEft();
        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam shadowParam = new PGParam();
        shadowParam.param_key = SHADOW_COLOR;
        shadowParam.eft_gpu_cmd = GPU_CMD;
        shadowParam.val = mCyanShadow + "," + mRedShadow + "," + mYellowShadow + "," + "1";
        eft.eft_param_map.put(shadowParam.param_key, shadowParam);

        PGParam middleParam = new PGParam();
        middleParam.param_key = MIDDLE_COLOR;
        middleParam.eft_gpu_cmd = GPU_CMD;
        middleParam.val = mCyanMiddle + "," + mRedMiddle + "," + mYellowMiddle + "," + "1";
        eft.eft_param_map.put(middleParam.param_key, middleParam);

        PGParam highlightParam = new PGParam();
        highlightParam.param_key = HIGH_LIGHT_COLOR;
        highlightParam.eft_gpu_cmd = GPU_CMD;
        highlightParam.val = mCyanHighlight + "," + mRedHighlight + "," + mYellowHighlight + "," + "0";
        eft.eft_param_map.put(highlightParam.param_key, highlightParam);

        return eft;
    }


    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    public void setShadowColor(float cyanShadow, float redShadow, float yellowShadow) {
        mCyanShadow = cyanShadow;
        mRedShadow = redShadow;
        mYellowShadow = yellowShadow;
    }

    public void setMiddleColor(float cyanMiddle, float redMiddle, float yellowMiddle) {
        mCyanMiddle = cyanMiddle;
        mRedMiddle = redMiddle;
        mYellowMiddle = yellowMiddle;
    }

    public void setHighlightColor(float cyanHighlight, float redHighlight, float yellowHighlight) {
        mCyanHighlight = cyanHighlight;
        mRedHighlight = redHighlight;
        mYellowHighlight = yellowHighlight;
    }

    /**
     * Each call allocates a new array, so writing into the result leaves the fields unchanged.
     */
    public float[] getShadowColor() {
        return new float[] {mCyanShadow, mRedShadow, mYellowShadow};
    }

    public float[] getMiddleColor() {
        return new float[] {mCyanMiddle, mRedMiddle, mYellowMiddle};
    }

    public float[] getHighlightColor() {
        return new float[] {mCyanHighlight, mRedHighlight, mYellowHighlight};
    }

    /**
     * Copies highlight, then middle, then shadow; each band calls the source getter three times,
     * allocating three arrays. A null argument throws NullPointerException.
     */
    public void copyValue(PGTintEffect effect) {
        setHighlightColor(effect.getHighlightColor()[0], effect.getHighlightColor()[1], effect.getHighlightColor()[2]);
        setMiddleColor(effect.getMiddleColor()[0], effect.getMiddleColor()[1], effect.getMiddleColor()[2]);
        setShadowColor(effect.getShadowColor()[0], effect.getShadowColor()[1], effect.getShadowColor()[2]);
    }
}
