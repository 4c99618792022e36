/*
 * Holds one strength value for a portrait skin effect and turns it into either a render
 * description or a JSON string. buildMakeEft and buildRenderEft give PGEft objects with the same
 * content. That content is the command "Portrait_Skin_Full" with one parameter, keyed "Strong",
 * that carries the value as text. buildParamJson and parseParamJson round-trip the same value
 * under that key.
 */
package us.renbenix.edit.sdk.core.effect.adjust;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGPortraitEffect extends PGAbsEffect {

    private static final String GPU_CMD = "Portrait_Skin_Full";
    private static final String STRONG = "Strong";
    public static final String ADVANCE_ALL_ADVANCEPORTRAIT = "Advance_All_AdvancePortrait";
    /**
     * Starts at 0 through Java's default, which equals getDefaultStrong and getNoEffectStrong;
     * setStrong stores any float without clamping it to the 0 to 1 range that the getters report.
     */
    private float mStrong;

    private PGEft buildEft() {
        PGEft eft = new PGEft();
        // gpuCmd
        eft.gpu_cmd = GPU_CMD;
        // preview_cmd
        eft.preview_cmd = eft.gpu_cmd;
        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = STRONG;
            // eft_gpu_cmd
            param.eft_gpu_cmd = GPU_CMD;
            // param_value
            param.val = String.valueOf(mStrong);
            // The map key is the plain param_key, so a second "Strong" entry would replace this
            // one; with mStrong at 0.5F the stored text is "0.5".
            eft.eft_param_map.put(param.param_key, param);
        }
        return eft;
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    @Override
    public String buildParamJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(STRONG, getStrong());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();
        // gpuCmd
        eft.gpu_cmd = GPU_CMD;
        // preview_cmd
        eft.preview_cmd = eft.gpu_cmd;
        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = STRONG;
            // eft_gpu_cmd
            param.eft_gpu_cmd = GPU_CMD;
            // param_value
            param.val = String.valueOf(mStrong);
            eft.eft_param_map.put(param.param_key, param);
        }
        return eft;
    }

    /**
     * Copies only the strength, which is the sole state this class holds.
     */
    public void copyValue(PGPortraitEffect effect) {
        setStrong(effect.getStrong());
    }

    public float getDefaultStrong() {
        return 0.0F;
    }

    public float getMaxStrong() {
        return 1.0F;
    }

    public float getMinStrong() {
        return 0.0F;
    }

    public float getNoEffectStrong() {
        return 0.0F;
    }

    public float getStepStrong() {
        return 0.01F;
    }

    public float getStrong() {
        return mStrong;
    }

    @Override
    public void parseParamJson(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            // If "Strong" is missing or not numeric, getDouble throws, the exception is only
            // printed, and mStrong keeps its previous value.
            setStrong((float) json.getDouble(STRONG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setStrong(float strong) {
        this.mStrong = strong;
    }

}
