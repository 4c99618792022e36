/*
 * Holds the centre, strength and two blur radii of a circular tilt-shift and packs them into a
 * PGEft that drives two blur commands plus a fixed sharpen step. buildMakeEft and buildRenderEft
 * build identical objects. Each has a "Strong" entry and a four-number "tiltShiftCircleParam"
 * string for "TiltShiftCircle_BBlur", and the same string with its last number fixed at 0.05 for
 * "TiltShiftCircle_Single". Each also has a constant sharpness of 0.5 for "FastSharpen_AutoFit".
 * Only the centre goes through buildParamJson and parseParamJson; strength and radii move only
 * through copyValue or the setters.
 */
package us.renbenix.edit.sdk.core.effect.tiltshift;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGCircleTiltShiftEffect extends PGAbsEffect {
    private static final String PARAM_KEY_CENTER_X = "centerX";
    private static final String PARAM_KEY_CENTER_Y = "centerY";

    /**
     * Defaults give a strength of 1, a centre at 0.5, 0.5 and radii of 0.15 and 0.35, which are
     * what the render strings carry until a setter runs.
     */
    private float mStrong = 1F;
    private float mCenterX = 0.5F;
    private float mCenterY = 0.5F;
    private float mNoBlurRange = 0.15F;
    private float mGradientBlurRange = 0.35F;

    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        eft.eft_key = "TiltShift_All_Circle";
        eft.eft_pkg_key = "TiltShift_All";
        // preview_cmd
        eft.preview_cmd = "TiltShiftCircle_BBlur";
        // No gpu_cmd is set on this PGEft; the preview and CPU commands both name the BBlur pass,
        // and each parameter's eft_gpu_cmd names its own command.
        eft.cpu_cmd = "TiltShiftCircle_BBlur";

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "Strong";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftCircle_BBlur";
            // param_value
            param.val = String.valueOf(mStrong);
            // Map keys join eft_gpu_cmd and param_key, so the two "tiltShiftCircleParam" entries
            // below land under different keys, "TiltShiftCircle_BBlurtiltShiftCircleParam" and
            // "TiltShiftCircle_SingletiltShiftCircleParam", and the map ends with four entries.
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftCircleParam";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftCircle_BBlur";
            // Each float is appended in Float.toString form, so the defaults yield "0.5, 0.5,
            // 0.15, 0.35". The order is centre X, centre Y, no-blur range, gradient range.
            StringBuilder builder = new StringBuilder();
            builder.append(mCenterX).append(", ");
            builder.append(mCenterY).append(", ");
            builder.append(mNoBlurRange).append(", ");
            builder.append(mGradientBlurRange);
            //param_value
            param.val = builder.toString();
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftCircleParam";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftCircle_Single";

            StringBuilder builder = new StringBuilder();
            builder.append(mCenterX).append(", ");
            builder.append(mCenterY).append(", ");
            builder.append(mNoBlurRange).append(", ");
            // The Single pass takes the same centre and no-blur range but a fixed 0.05 in place of
            // mGradientBlurRange, giving "0.5, 0.5, 0.15, 0.05" with the defaults.
            builder.append("0.05");
            //param_value
            param.val = builder.toString();
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "sharpness";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "FastSharpen_AutoFit";
            // param_value
            param.val = "0.5";
            // Sharpness is a constant string and does not follow any field.
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }
        return eft;
    }

    @Override
    public String buildParamJson() {
        JSONObject json = new JSONObject();
        try {
            // Only centre X and Y are written; strength and the two radii are left out of the
            // JSON.
            json.put(PARAM_KEY_CENTER_X, getCenterX());
            json.put(PARAM_KEY_CENTER_Y, getCenterY());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        // Builds the same four entries as buildMakeEft; a change to either builder has to be
        // mirrored in the other so both stay equal.
        PGEft eft = new PGEft();
        eft.eft_key = "TiltShift_All_Circle";
        eft.eft_pkg_key = "TiltShift_All";
        // preview_cmd
        eft.preview_cmd = "TiltShiftCircle_BBlur";
        eft.cpu_cmd = "TiltShiftCircle_BBlur";

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "Strong";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftCircle_BBlur";
            // param_value
            param.val = String.valueOf(mStrong);
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftCircleParam";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftCircle_BBlur";
            StringBuilder builder = new StringBuilder();
            builder.append(mCenterX).append(", ");
            builder.append(mCenterY).append(", ");
            builder.append(mNoBlurRange).append(", ");
            builder.append(mGradientBlurRange);
            //param_value
            param.val = builder.toString();
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftCircleParam";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftCircle_Single";

            StringBuilder builder = new StringBuilder();
            builder.append(mCenterX).append(", ");
            builder.append(mCenterY).append(", ");
            builder.append(mNoBlurRange).append(", ");
            builder.append("0.05");
            //param_value
            param.val = builder.toString();
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "sharpness";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "FastSharpen_AutoFit";
            // param_value
            param.val = "0.5";
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }
        return eft;
    }

    /**
     * Copies all five fields, unlike the JSON path, which carries only the centre.
     */
    public void copyValue(PGCircleTiltShiftEffect effect) {
        setStrong(effect.getStrong());
        setCenterX(effect.getCenterX());
        setCenterY(effect.getCenterY());
        setGradientBlurRange(effect.getGradientBlurRange());
        setNoBlurRange(effect.getNoBlurRange());
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getGradientBlurRange() {
        return mGradientBlurRange;
    }

    public float getNoBlurRange() {
        return mNoBlurRange;
    }

    public float getStrong() {
        return mStrong;
    }

    @Override
    public void parseParamJson(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            // centerX is set before centerY is read, so JSON lacking "centerY" still moves the X
            // coordinate; the exception is printed, not rethrown.
            setCenterX((float) json.getDouble(PARAM_KEY_CENTER_X));
            setCenterY((float) json.getDouble(PARAM_KEY_CENTER_Y));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCenterX(float centerX) {
        this.mCenterX = centerX;
    }

    public void setCenterY(float centerY) {
        this.mCenterY = centerY;
    }

    public void setGradientBlurRange(float gradientBlurRange) {
        this.mGradientBlurRange = gradientBlurRange;
    }

    public void setNoBlurRange(float noBlurRange) {
        this.mNoBlurRange = noBlurRange;
    }

    public void setStrong(float strong) {
        this.mStrong = strong;
    }


}
