/*
 * Drives an enhancement chain described by one pipe-separated command: an auto-level step, a
 * conversion from RGB to HSV, an HDR_Light_L step, and a conversion back to RGB. Three floats —
 * level, shadow and highlight — are stored, serialised to JSON under Level, Shadow and Highlight,
 * and placed in a PGEft. Each PGParam is tagged with the chain step it belongs to rather than with
 * the whole chain. setValue sets all three values from one number, keeping level non-negative.
 */
package us.renbenix.edit.sdk.core.effect.adjust;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGEnhanceEffect extends PGAbsEffect {

    public static final String ADVANCE_ALL_ADVANCEENHANCE = "Advance_All_AdvanceEnhance";

    /**
     * These step names also appear inside GPU_CMD, where Level=0 and Shadow=0.5;Highlight=0.5 are
     * written inline as that command's own parameters; the build methods tag each PGParam with one
     * of these names.
     */
    private static final String HDR_AUTO_LEVEL = "Enhance_AutoLevel";
    private static final String HDR_LIGHT_L = "HDR_Light_L";

    // 合并命令-集合
    private static final String GPU_CMD = "Enhance_AutoLevel;Level=0|Effect=RGB2HSV|Effect=HDR_Light_L;Shadow=0.5;Highlight=0.5|Effect=HSV2RGB";

    // Enhance_AutoLevel
    private static final String LEVEL = "Level";
    // HDR_Light_L
    private static final String SHADOW = "Shadow";

    // HDR_Light_L
    private static final String HIGHLIGHT = "Highlight";

    // Enhance_AutoLevel
    private float mLevel;
    // HDR_Light_L
    private float mShadow;
    // HDR_Light_L
    private float mHighlight;

    /**
     * Keys are read in the order Level, Shadow, Highlight. A missing or non-numeric key stops
     * reading there and leaves that value and the rest unchanged, and the failure is only logged.
     */
    @Override
    public void parseParamJson(String activityParams) {
        try {
            JSONObject jo = new JSONObject(activityParams);
            setLevel((float) jo.getDouble(LEVEL));
            setShadow((float) jo.getDouble(SHADOW));
            setHighlight((float) jo.getDouble(HIGHLIGHT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String buildParamJson() {
        JSONObject jo = new JSONObject();
        try {
            // Values are written in the same order as they are read, and a NaN or infinite value
            // drops its own key and every later one from the output.
            jo.put(LEVEL, getLevel());
            jo.put(SHADOW, getShadow());
            jo.put(HIGHLIGHT, getHighlight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * The Level parameter is tagged HDR_AUTO_LEVEL, while Shadow and Highlight are tagged
     * HDR_LIGHT_L; the map still has one entry per key, so it holds three entries.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();

        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam levelParam = new PGParam();
        levelParam.param_key = LEVEL;
        levelParam.eft_gpu_cmd = HDR_AUTO_LEVEL;
        levelParam.val = String.valueOf(getLevel());
        eft.eft_param_map.put(levelParam.param_key, levelParam);

        PGParam shadowParam = new PGParam();
        shadowParam.param_key = SHADOW;
        shadowParam.eft_gpu_cmd = HDR_LIGHT_L;
        shadowParam.val = String.valueOf(getShadow());
        eft.eft_param_map.put(shadowParam.param_key, shadowParam);

        PGParam highlightParam = new PGParam();
        highlightParam.param_key = HIGHLIGHT;
        highlightParam.eft_gpu_cmd = HDR_LIGHT_L;
        highlightParam.val = String.valueOf(getHighlight());
        eft.eft_param_map.put(highlightParam.param_key, highlightParam);
        return eft;
    }


    /**
     * Copies all three values from the argument, which must not be null.
     */
    public void copyValue(PGEnhanceEffect enhanceEffect) {
        setHighlight(enhanceEffect.getHighlight());
        setShadow(enhanceEffect.getShadow());
        setLevel(enhanceEffect.getLevel());
    }

    public float getHighlight() {
        return mHighlight;
    }

    public float getLevel() {
        return mLevel;
    }

    public float getShadow() {
        return mShadow;
    }

    public void setHighlight(float highlight) {
        this.mHighlight = highlight;
    }

    public void setLevel(float lever) {
        this.mLevel = lever;
    }

    public void setShadow(float shadow) {
        this.mShadow = shadow;
    }


    /**
     * Sets highlight and shadow to the given value and level to twice its magnitude.
     */
    public void setValue(float k) {
        // For k in the highlight and shadow range of -1 to 1, the level stays within its range of
        // 0 to 2: k = -0.4 gives highlight -0.4, shadow -0.4 and level 0.8, and k = 1 gives level
        // 2, the maximum.
        mHighlight = k;
        mShadow = k;
        mLevel = Math.abs(2.0f * k);
    }

    /**
     * Highlight and shadow span -1 to 1 in steps of 0.01, giving 201 positions. Level spans 0 to 2
     * at the same step, also 201 positions, and cannot go negative.
     */
    public float getMaxHighlight() {
        return 1.0f;
    }

    public float getMinHighlight() {
        return -1.0f;
    }

    public float getMaxShadow() {
        return 1.0f;
    }

    public float getMinShadow() {
        return -1.0f;
    }


    public float getMaxLevel() {
        return 2.0f;
    }

    public float getMinLevel() {
        return 0.0f;
    }


    public float getStepHighlight() {
        return 0.01f;
    }

    public float getStepShadow() {
        return 0.01f;
    }

    public float getStepLevel() {
        return 0.01f;
    }


    /**
     * Zero is neutral for all three values; setValue(0) sets every value to that state.
     */
    public float getNoEffectHighlight() {
        return 0.0f;
    }

    public float getDefaultHighlight() {
        return 0.0f;
    }

    public float getNoEffectLevel() {
        return 0.0f;
    }

    public float getNoEffectShadow() {
        return 0.0f;
    }

    /**
     * Delegates to buildEft, which produces the same command and step tags as buildRenderEft, so
     * the two builders must be changed together.
     */
    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    private PGEft buildEft() {
        PGEft eft = new PGEft();

        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam levelParam = new PGParam();
        levelParam.param_key = LEVEL;
        levelParam.eft_gpu_cmd = HDR_AUTO_LEVEL;
        levelParam.val = String.valueOf(getLevel());
        eft.eft_param_map.put(levelParam.param_key, levelParam);

        PGParam shadowParam = new PGParam();
        shadowParam.param_key = SHADOW;
        shadowParam.eft_gpu_cmd = HDR_LIGHT_L;
        shadowParam.val = String.valueOf(getShadow());
        eft.eft_param_map.put(shadowParam.param_key, shadowParam);

        PGParam highlightParam = new PGParam();
        highlightParam.param_key = HIGHLIGHT;
        highlightParam.eft_gpu_cmd = HDR_LIGHT_L;
        highlightParam.val = String.valueOf(getHighlight());
        eft.eft_param_map.put(highlightParam.param_key, highlightParam);
        return eft;
    }
}
