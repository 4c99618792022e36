/*
 * Stores one sharpness value for the single command FastSharpen_AutoFit, reading and writing it as
 * JSON under the lower-case key sharpness and emitting it as the only PGParam of a PGEft.
 * Sharpness ranges from 0 to 1 in steps of 0.01 with zero as neutral, but no setter clamps the
 * value.
 */
package us.renbenix.edit.sdk.core.effect.adjust;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGFastSharpenEffect extends PGAbsEffect {


    public static final String ADVANCE_ALL_ADVANCE_FAST_SHARPEN = "Advance_All_AdvanceFastSharpen";
    // 锐化
    private static final String SHARPNESS = "sharpness";
    // 单命令
    private static final String GPU_CMD = "FastSharpen_AutoFit";
    // 锐化值
    private float mSharpness;

    /**
     * The key is lower-case, unlike the capitalised keys of the other adjustments, and must match
     * exactly. A missing or non-numeric value leaves the sharpness unchanged, and the failure is
     * only logged.
     */
    @Override
    public void parseParamJson(String activityParams) {
        try {
            JSONObject jo = new JSONObject(activityParams);
            setSharpness((float) jo.getDouble(SHARPNESS));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A NaN or infinite sharpness makes put throw, which yields the empty object "{}".
     */
    @Override
    public String buildParamJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(SHARPNESS, getSharpness());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public void copyValue(PGFastSharpenEffect sharpenEffect) {
        setSharpness(sharpenEffect.getSharpness());
    }

    /**
     * The range gives 100 steps of 0.01, or 101 positions, from 0 to 1.
     */
    public float getMaxSharpness() {
        return 1.0f;
    }

    public float getMinSharpness() {
        return 0.0f;
    }

    public float getStepSharpness() {
        return 0.01f;
    }


    public float getNoEffectSharpness() {
        return 0.0f;
    }

    public float getDefaultSharpness() {
        return 0.0f;
    }

    public float getSharpness() {
        return mSharpness;
    }

    /**
     * The name is not checked: any name, including null, sets the sharpness.
     */
    public void setParamValue(String name, float k) {
        mSharpness = k;
    }

    public void setSharpness(float sharpness) {
        this.mSharpness = sharpness;
    }


    /**
     * Returns a new PGEft whose map holds one entry keyed sharpness, formatted with
     * String.valueOf, so 0.25f becomes "0.25".
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();

        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam sharpnessParam = new PGParam();
        sharpnessParam.param_key = SHARPNESS;
        sharpnessParam.eft_gpu_cmd = GPU_CMD;
        sharpnessParam.val = String.valueOf(getSharpness());
        eft.eft_param_map.put(sharpnessParam.param_key, sharpnessParam);

        return eft;
    }

    /**
     * Delegates to buildEft, which matches buildRenderEft, so both builders must be changed
     * together.
     */
    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    private PGEft buildEft() {
        PGEft eft = new PGEft();

        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam sharpnessParam = new PGParam();
        sharpnessParam.param_key = SHARPNESS;
        sharpnessParam.eft_gpu_cmd = GPU_CMD;
        sharpnessParam.val = String.valueOf(getSharpness());
        eft.eft_param_map.put(sharpnessParam.param_key, sharpnessParam);

        return eft;
    }

}
