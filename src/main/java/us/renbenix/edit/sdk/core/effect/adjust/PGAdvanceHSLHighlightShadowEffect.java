/*
 * Holds highlight and shadow values for the LightZ_HSL command and converts them to and from JSON
 * and to a PGEft. The JSON methods use the bare keys Highlight and Shadow. Both build methods emit
 * one effect with one PGParam per value, each tagged with the same command. Each value ranges from
 * -100 to 100 in steps of 1 with zero as neutral, but the setters store whatever they receive.
 */
package us.renbenix.edit.sdk.core.effect.adjust;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGAdvanceHSLHighlightShadowEffect extends PGAbsEffect {

    public static final String ADVANCE_ALL_ADVANCEHSL_HIGH_LIGHT = "Advance_All_AdvanceHSL_Highlight";
    public static final String ADVANCE_ALL_ADVANCEHSL_SHADOW = "Advance_All_AdvanceHSL_Shadow";
    // 合并命令-集合
    private static final String GPU_CMD = "LightZ_HSL";

    private static final String HIGH_LIGHT = "Highlight";
    private static final String SHADOW = "Shadow";

    // 高光
    private float mHighlight;

    // 阴影
    private float mShadow;

    /**
     * Uses the command string as the inherited effect key, matching the gpu_cmd set in both
     * builders.
     */
    public PGAdvanceHSLHighlightShadowEffect() {
        super();
        mEffectKey = GPU_CMD;
    }

    @Override
    public void parseParamJson(String activityParams) {
        try {
            JSONObject jo = new JSONObject(activityParams);
            // Shadow is read before Highlight. If Highlight is missing or not numeric, the new
            // shadow is kept and the highlight keeps its old value; the exception is only logged.
            setShadow((float) jo.getDouble(SHADOW));
            setHighlight((float) jo.getDouble(HIGH_LIGHT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String buildParamJson() {
        JSONObject jo = new JSONObject();
        try {
            // A NaN or infinite highlight makes put throw, so the shadow key is also left out of
            // the returned JSON.
            jo.put(HIGH_LIGHT, getHighlight());
            jo.put(SHADOW, getShadow());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Each call returns a new PGEft whose preview and gpu commands are both LightZ_HSL and whose
     * map holds two entries keyed Highlight and Shadow.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();

        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam highLightParam = new PGParam();
        highLightParam.param_key = HIGH_LIGHT;
        highLightParam.eft_gpu_cmd = GPU_CMD;
        highLightParam.val = String.valueOf(getHighlight());
        eft.eft_param_map.put(highLightParam.param_key, highLightParam);

        PGParam shadowParam = new PGParam();
        shadowParam.param_key = SHADOW;
        shadowParam.eft_gpu_cmd = GPU_CMD;
        shadowParam.val = String.valueOf(getShadow());
        eft.eft_param_map.put(shadowParam.param_key, shadowParam);

        return eft;
    }

    /**
     * Copies both values from the argument, which must not be null.
     */
    public void copyValue(PGAdvanceHSLHighlightShadowEffect advanceEffect) {
        setHighlight(advanceEffect.getHighlight());
        setShadow(advanceEffect.getShadow());
    }


    public float getShadow() {
        return mShadow;
    }

    public void setShadow(float shadow) {
        this.mShadow = shadow;
    }

    public float getHighlight() {
        return mHighlight;
    }

    public void setHighlight(float highlight) {
        this.mHighlight = highlight;
    }

    /**
     * Each range spans 200 unit steps, from -100 to 100.
     */
    public float getMaxHighlight() {
        return 100;
    }

    public float getMinHighlight() {
        return -100;
    }

    public float getMaxShadow() {
        return 100;
    }

    public float getMinShadow() {
        return -100;
    }

    public float getStepHighlight() {
        return 1;
    }

    public float getStepShadow() {
        return 1;
    }

    public float getNoEffectHighlight() {
        return 0;
    }

    public float getDefaultHighlight() {
        return 0;
    }

    public float getNoEffectShadow() {
        return 0;
    }

    public float getDefaultShadow() {
        return 0;
    }

    /**
     * Delegates to buildEft, which matches buildRenderEft field for field, so both builders must
     * be changed together.
     */
    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    private PGEft buildEft() {
        PGEft eft = new PGEft();

        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam highLightParam = new PGParam();
        highLightParam.param_key = HIGH_LIGHT;
        highLightParam.eft_gpu_cmd = GPU_CMD;
        highLightParam.val = String.valueOf(getHighlight());
        eft.eft_param_map.put(highLightParam.param_key, highLightParam);

        PGParam shadowParam = new PGParam();
        shadowParam.param_key = SHADOW;
        shadowParam.eft_gpu_cmd = GPU_CMD;
        shadowParam.val = String.valueOf(getShadow());
        eft.eft_param_map.put(shadowParam.param_key, shadowParam);

        return eft;
    }

}
