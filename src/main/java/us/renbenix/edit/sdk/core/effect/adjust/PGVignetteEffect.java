/*
 * Keeps the four settings of a vignette effect and exposes them in two forms: a PGEft for the
 * "LightZ_Vignette" command and a flat JSON object. buildMakeEft and buildRenderEft build equal
 * descriptions from the same fields, so a change to one builder needs the same change in the
 * other. The constructor sets the inherited effect key. The min, max, step, default and no-effect
 * getters describe a 0 to 1 range with 0.01 steps for the two strength values only.
 */
package us.renbenix.edit.sdk.core.effect.adjust;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGVignetteEffect extends PGAbsEffect {
    public static final String ADVANCE_ALL_ADVANCEVIGNETTE_CENTER_STRONG = "Advance_All_AdvanceVignette_centerStrong";
    public static final String ADVANCE_ALL_ADVANCEVIGNETTE_VIGNETTE_STRONG = "Advance_All_AdvanceVignette_vignetteStrong";

    /**
     * These JSON keys differ from the render parameter keys for the range only: it is "range" here
     * but "vignetteRange" in the PGEft map, while the other three names match.
     */
    private static final String PARAM_KEY_RANGE = "range";
    private static final String PARAM_KEY_CENTER_STRONG = "centerStrong";
    private static final String PARAM_KEY_VIGNETTE_STRONG = "vignetteStrong";
    private static final String PARAM_KEY_VIGNETTE_SCALE = "vignetteScale";

    /**
     * Range and scale start at 0.9 and 0.7, while both strengths start at 0, which is the value
     * every no-effect getter returns.
     */
    private float mRange = 0.9F;
    private float mCenterStrong;
    private float mVignetteStrong;
    private float mVignetteScale = 0.7F;

    public PGVignetteEffect() {
        // mEffectKey is inherited from PGAbsEffect; setting it here gives every instance the same
        // key before any builder runs.
        mEffectKey = "C360_Vignette";
    }

    private PGEft buildEft() {
        PGEft eft = new PGEft();
        // gpuCmd
        eft.gpu_cmd = "LightZ_Vignette";
        // preview_cmd
        eft.preview_cmd = eft.gpu_cmd;

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "vignetteRange";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "LightZ_Vignette";
            // param_value
            param.val = String.valueOf(mRange);
            // Each of the four entries uses its own param_key as the map key, so none overwrites
            // another; with the defaults the values read "0.9", "0.0", "0.0" and "0.7" in the
            // order added.
            eft.eft_param_map.put(param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "vignetteStrong";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "LightZ_Vignette";
            // param_value
            param.val = String.valueOf(mVignetteStrong);
            eft.eft_param_map.put(param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "centerStrong";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "LightZ_Vignette";
            // param_value
            param.val = String.valueOf(mCenterStrong);
            eft.eft_param_map.put(param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "vignetteScale";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "LightZ_Vignette";
            // param_value
            param.val = String.valueOf(mVignetteScale);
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
            // All four fields are written, including range and scale, which no min, max or step
            // getters describe.
            json.put(PARAM_KEY_RANGE, getRange());
            json.put(PARAM_KEY_CENTER_STRONG, getCenterStrong());
            json.put(PARAM_KEY_VIGNETTE_STRONG, getVignetteStrong());
            json.put(PARAM_KEY_VIGNETTE_SCALE, getVignetteScale());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();
        // gpuCmd
        eft.gpu_cmd = "LightZ_Vignette";
        // preview_cmd
        eft.preview_cmd = eft.gpu_cmd;

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "vignetteRange";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "LightZ_Vignette";
            // param_value
            param.val = String.valueOf(mRange);
            eft.eft_param_map.put(param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "vignetteStrong";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "LightZ_Vignette";
            // param_value
            param.val = String.valueOf(mVignetteStrong);
            eft.eft_param_map.put(param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "centerStrong";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "LightZ_Vignette";
            // param_value
            param.val = String.valueOf(mCenterStrong);
            eft.eft_param_map.put(param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "vignetteScale";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "LightZ_Vignette";
            // param_value
            param.val = String.valueOf(mVignetteScale);
            eft.eft_param_map.put(param.param_key, param);
        }
        return eft;
    }

    /**
     * Copies only the two strengths; range and vignette scale on this instance keep their own
     * values.
     */
    public void copyValue(PGVignetteEffect effect) {
        setCenterStrong(effect.getCenterStrong());
        setVignetteStrong(effect.getVignetteStrong());
    }

    public float getCenterStrong() {
        return mCenterStrong;
    }

    public float getDefaultCenterStrong() {
        return 0.0F;
    }

    public float getDefaultVignetteStrong() {
        return 0.0F;
    }

    public float getMaxCenterStrong() {
        return 1.0F;
    }

    public float getMaxVignetteStrong() {
        return 1.0F;
    }

    public float getMinCenterStrong() {
        return 0.0F;
    }

    public float getMinVignetteStrong() {
        return 0.0F;
    }

    public float getNoEffectCenterStrong() {
        return 0.0F;
    }

    public float getNoEffectVignetteStrong() {
        return 0.0F;
    }

    public float getRange() {
        return mRange;
    }

    public float getStepCenterStrong() {
        return 0.01F;
    }

    public float getStepVignetteStrong() {
        return 0.01F;
    }

    public float getVignetteScale() {
        return mVignetteScale;
    }

    public float getVignetteStrong() {
        return mVignetteStrong;
    }

    @Override
    public void parseParamJson(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            // Keys are read in this order, and a missing or non-numeric key throws at that point.
            // Earlier fields are then already updated while later ones keep their old values. For
            // example, JSON lacking "vignetteStrong" sets range and center strength but leaves
            // vignette strength and scale untouched.
            setRange((float) json.getDouble(PARAM_KEY_RANGE));
            setCenterStrong((float) json.getDouble(PARAM_KEY_CENTER_STRONG));
            setVignetteStrong((float) json.getDouble(PARAM_KEY_VIGNETTE_STRONG));
            setVignetteScale((float) json.getDouble(PARAM_KEY_VIGNETTE_SCALE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setters store the value as given, with no clamping to the 0 to 1 range that the getters
     * report.
     */
    public void setCenterStrong(float centerStrong) {
        this.mCenterStrong = centerStrong;
    }

    public void setRange(float range) {
        this.mRange = range;
    }

    public void setVignetteScale(float vignetteScale) {
        this.mVignetteScale = vignetteScale;
    }

    public void setVignetteStrong(float vignetteStrong) {
        this.mVignetteStrong = vignetteStrong;
    }
}
