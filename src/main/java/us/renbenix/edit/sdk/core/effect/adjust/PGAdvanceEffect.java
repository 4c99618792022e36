/*
 * Holds six colour adjustments (temperature, hue, exposure, contrast, vibrance, saturation) as
 * floats and turns them into a JSON string or a PGEft render description. parseParamJson and
 * buildParamJson read and write the same six bare keys, so one instance's output can be parsed
 * back into another. buildRenderEft and buildMakeEft each emit one effect under the single command
 * LightZ_Base, with one PGParam per value. Values arrive through the setters, setParamValue or
 * copyValue and are stored exactly as given; the range, step, no-effect and default getters only
 * report editing bounds and are not applied by any setter.
 */
package us.renbenix.edit.sdk.core.effect.adjust;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGAdvanceEffect extends PGAbsEffect {

    public static final String ADVANCE_ALL_ADVANCEBASE_EXPOSURE = "Advance_All_AdvanceBase_Exposure";
    public static final String ADVANCE_ALL_ADVANCEBASE_CONTRAST = "Advance_All_AdvanceBase_Contrast";
    public static final String ADVANCE_ALL_ADVANCEBASE_TEMPERATURE = "Advance_All_AdvanceBase_Temperature";
    public static final String ADVANCE_ALL_ADVANCEBASE_HUE = "Advance_All_AdvanceBase_Hue";
    public static final String ADVANCE_ALL_ADVANCEBASE_SATURATION = "Advance_All_AdvanceBase_Saturation";
    public static final String ADVANCE_ALL_ADVANCEBASE_VIBRANCE = "Advance_All_AdvanceBase_Vibrance";

    // 合并命令-集合
    private static final String GPU_CMD = "LightZ_Base";

    // 饱和度
    private static final String SATURATION = "Saturation";

    // 自然饱和度
    private static final String VIBRANCE = "Vibrance";

    // 曝光度
    private static final String EXPOSURE = "Exposure";
    // 色相
    private static final String HUE = "Hue";

    // 色温
    private static final String TEMPERATURE = "Temperature";

    // 反差
    private static final String CONTRAST = "Contrast";

    // 曝光度
    private float mExposure;

    // 反差
    private float mContrast;

    // 色温
    private float mTemperature;

    // 色相
    private float mHue;

    // 饱和度
    private float mSaturation;

    // 自然饱和度
    private float mVibrance;

    /**
     * Registers the combined command as this effect's key in the inherited field, so the key
     * matches the gpu_cmd the build methods emit.
     */
    public PGAdvanceEffect() {
        super();
        mEffectKey = GPU_CMD;
    }

    /**
     * Expects a JSON object holding all six keys as numbers; each value is read as a double and
     * narrowed to float.
     */
    @Override
    public void parseParamJson(String activityParams) {
        try {
            JSONObject jo = new JSONObject(activityParams);
            // The six keys are read in a fixed order, and getDouble throws on a missing or
            // non-numeric key. Values before the failing key are kept and later ones keep their
            // old values: if Contrast is absent, temperature, hue and exposure update while
            // contrast, vibrance and saturation stay as they were.
            setTemperature((float) jo.getDouble(TEMPERATURE));
            setHue((float) jo.getDouble(HUE));
            setExposure((float) jo.getDouble(EXPOSURE));
            setContrast((float) jo.getDouble(CONTRAST));
            setVibrance((float)jo.getDouble(VIBRANCE));
            setSaturation((float)jo.getDouble(SATURATION));
        } catch (JSONException e) {
            // A parse failure is only logged, so the caller gets no signal and the object may be
            // partly updated.
            e.printStackTrace();
        }
    }

    @Override
    public String buildParamJson() {
        // Each float is widened to double when stored, so 0.1f is written as 0.10000000149011612,
        // not 0.1; parsing narrows it back to the same float.
        JSONObject jo = new JSONObject();
        try {
            // JSONObject rejects NaN and infinite doubles with a JSONException. The first such
            // value ends the sequence, so its key and every key after it are left out of the
            // returned string.
            jo.put(TEMPERATURE, getTemperature());
            jo.put(HUE, getHue());
            jo.put(EXPOSURE, getExposure());
            jo.put(CONTRAST, getContrast());
            jo.put(VIBRANCE, getVibrance());
            jo.put(SATURATION,getSaturation());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Copies all six values through the setters; the argument must not be null, since its getters
     * are called directly.
     */
    public void copyValue(PGAdvanceEffect advanceEffect) {
        setTemperature(advanceEffect.getTemperature());
        setHue(advanceEffect.getHue());
        setExposure(advanceEffect.getExposure());
        setContrast(advanceEffect.getContrast());
        setVibrance(advanceEffect.getVibrance());
        setSaturation(advanceEffect.getSaturation());
    }

    public float getVibrance() {
        return mVibrance;
    }

    public void setVibrance(float vibrance) {
        this.mVibrance = vibrance;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public void setSaturation(float saturation) {
        this.mSaturation = saturation;
    }

    public float getContrast() {
        return mContrast;
    }

    public void setContrast(float contrast) {
        this.mContrast = contrast;
    }

    public float getHue() {
        return mHue;
    }

    public float getExposure() {
        return mExposure;
    }

    public void setExposure(float exposure) {
        this.mExposure = exposure;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public void setHue(float hue) {
        this.mHue = hue;
    }

    public void setTemperature(float temperature) {
        this.mTemperature = temperature;
    }


    /**
     * The name must match one of the JSON keys exactly, with the same case, for example
     * "Exposure". A null or unknown name matches no branch and changes nothing.
     */
    public void setParamValue(String name, float k) {
        if (TEMPERATURE.equals(name)) {
            mTemperature = k;
        } else if (HUE.equals(name)) {
            mHue = k;
        } else if (EXPOSURE.equals(name)) {
            mExposure = k;
        } else if (CONTRAST.equals(name)) {
            mContrast = k;
        } else if (VIBRANCE.equals(name)) {
            mVibrance = k;
        } else if (SATURATION.equals(name)) {
            mSaturation = k;
        }
    }


    /**
     * Builds a fresh PGEft on every call, so callers can change the result without touching this
     * object's state.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();

        eft.gpu_cmd = GPU_CMD;
        // Preview and final rendering use the same command string.
        eft.preview_cmd = eft.gpu_cmd;

        PGParam temperatureParam = new PGParam();
        temperatureParam.param_key = TEMPERATURE;
        temperatureParam.eft_gpu_cmd = GPU_CMD;
        // String.valueOf(float) gives forms such as "0.0" for zero and "-1.5" for -1.5f.
        temperatureParam.val = String.valueOf(getTemperature());
        // The map is keyed by param_key, so each of the six keys appears once; another put with
        // the same key replaces the earlier entry.
        eft.eft_param_map.put(temperatureParam.param_key, temperatureParam);

        PGParam hueParam = new PGParam();
        hueParam.param_key = HUE;
        hueParam.eft_gpu_cmd = GPU_CMD;
        hueParam.val = String.valueOf(getHue());
        eft.eft_param_map.put(hueParam.param_key, hueParam);

        PGParam exposureParam = new PGParam();
        exposureParam.param_key = EXPOSURE;
        exposureParam.eft_gpu_cmd = GPU_CMD;
        exposureParam.val = String.valueOf(getExposure());
        eft.eft_param_map.put(exposureParam.param_key, exposureParam);

        PGParam contrastParam = new PGParam();
        contrastParam.param_key = CONTRAST;
        contrastParam.eft_gpu_cmd = GPU_CMD;
        contrastParam.val = String.valueOf(getContrast());
        eft.eft_param_map.put(contrastParam.param_key, contrastParam);

        PGParam vibranceParam = new PGParam();
        vibranceParam.param_key = VIBRANCE;
        vibranceParam.eft_gpu_cmd = GPU_CMD;
        vibranceParam.val = String.valueOf(getVibrance());
        eft.eft_param_map.put(vibranceParam.param_key, vibranceParam);

        PGParam saturationParam = new PGParam();
        saturationParam.param_key = SATURATION;
        saturationParam.eft_gpu_cmd = GPU_CMD;
        saturationParam.val = String.valueOf(getSaturation());
        eft.eft_param_map.put(saturationParam.param_key, saturationParam);

        return eft;
    }



    /**
     * Exposure runs from -5 to 5 in steps of 0.05, giving (5 - (-5)) / 0.05 = 200 steps, or 201
     * positions.
     */
    public float getMaxExposure() {
        return 5;
    }

    public float getMinExposure() {
        return -5;
    }

    /**
     * The other five values run from -100 to 100 in steps of 1, which also gives 201 positions.
     */
    public float getMaxTemperature() {
        return 100;
    }

    public float getMinTemperature() {
        return -100;
    }


    public float getMaxHue() {
        return 100;
    }

    public float getMinHue() {
        return -100;
    }

    public float getMaxSaturation() {
        return 100;
    }

    public float getMinSaturation() {
        return -100;
    }

    public float getMaxVibrance() {
        return 100;
    }

    public float getMinVibrance() {
        return -100;
    }

    public float getMaxContrast() {
        return 100;
    }

    public float getMinContrast() {
        return -100;
    }

    public float getStepExposure() {
        return 0.05f;
    }

    public float getStepTemperature() {
        return 1;
    }

    public float getStepSaturation() {
        return 1;
    }

    public float getStepVibrance() {
        return 1;
    }

    public float getStepContrast() {
        return 1;
    }

    public float getStepHue() {
        return 1;
    }

    /**
     * Zero is the neutral value for all six adjustments. It lies inside every range, and it equals
     * both the default and the value a freshly constructed object starts with.
     */
    public float getNoEffectExposure() {
        return 0;
    }

    public float getNoEffectTemperature() {
        return 0;
    }

    public float getNoEffectHue() {
        return 0;
    }

    public float getNoEffectContrast() {
        return 0;
    }

    public float getNoEffectSaturation() {
        return 0;
    }

    public float getNoEffectVibrance() {
        return 0;
    }

    public float getDefaultExposure() {
        return 0;
    }

    public float getDefaultTemperature() {
        return 0;
    }

    public float getDefaultHue() {
        return 0;
    }

    public float getDefaultSaturation() {
        return 0;
    }

    public float getDefaultVibrance() {
        return 0;
    }

    public float getDefaultContrast() {
        return 0;
    }

    /**
     * Delegates to buildEft, which produces the same command, keys and value formatting as
     * buildRenderEft. A change to one builder needs the same change in the other to keep preview
     * and output matching.
     */
    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    private PGEft buildEft() {
        PGEft eft = new PGEft();

        eft.gpu_cmd = GPU_CMD;
        eft.preview_cmd = eft.gpu_cmd;

        PGParam temperatureParam = new PGParam();
        temperatureParam.param_key = TEMPERATURE;
        temperatureParam.eft_gpu_cmd = GPU_CMD;
        temperatureParam.val = String.valueOf(getTemperature());
        eft.eft_param_map.put(temperatureParam.param_key, temperatureParam);

        PGParam hueParam = new PGParam();
        hueParam.param_key = HUE;
        hueParam.eft_gpu_cmd = GPU_CMD;
        hueParam.val = String.valueOf(getHue());
        eft.eft_param_map.put(hueParam.param_key, hueParam);

        PGParam exposureParam = new PGParam();
        exposureParam.param_key = EXPOSURE;
        exposureParam.eft_gpu_cmd = GPU_CMD;
        exposureParam.val = String.valueOf(getExposure());
        eft.eft_param_map.put(exposureParam.param_key, exposureParam);

        PGParam contrastParam = new PGParam();
        contrastParam.param_key = CONTRAST;
        contrastParam.eft_gpu_cmd = GPU_CMD;
        contrastParam.val = String.valueOf(getContrast());
        eft.eft_param_map.put(contrastParam.param_key, contrastParam);

        PGParam vibranceParam = new PGParam();
        vibranceParam.param_key = VIBRANCE;
        vibranceParam.eft_gpu_cmd = GPU_CMD;
        vibranceParam.val = String.valueOf(getVibrance());
        eft.eft_param_map.put(vibranceParam.param_key, vibranceParam);

        PGParam saturationParam = new PGParam();
        saturationParam.param_key = SATURATION;
        saturationParam.eft_gpu_cmd = GPU_CMD;
        saturationParam.val = String.valueOf(getSaturation());
        eft.eft_param_map.put(saturationParam.param_key, saturationParam);

        return eft;
    }
}
