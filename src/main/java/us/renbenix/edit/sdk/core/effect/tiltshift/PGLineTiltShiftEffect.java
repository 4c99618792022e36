/*
 * Holds the settings of a straight-line tilt-shift and renders them into a PGEft that feeds two
 * blur commands and a fixed sharpen step. buildMakeEft and buildRenderEft build identical maps of
 * six entries. The first is "Strong". Next come "tiltShiftLineParam1" holding the centre and
 * "tiltShiftLineParam2" holding angle and the two radii, each once for "TiltShiftLine_BBlur" and
 * once for "TiltShiftLine_Single". The last is a constant sharpness of 0.5. Angle, strength and
 * radii move between instances through copyValue and the setters.
 */
package us.renbenix.edit.sdk.core.effect.tiltshift;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

/**
 * Linear tilt-shift that adds an angle to the circle effect's values. Only the centre is persisted
 * as JSON.
 */
public class PGLineTiltShiftEffect extends PGAbsEffect {
    private static final String PARAM_KEY_CENTER_X = "centerX";
    private static final String PARAM_KEY_CENTER_Y = "centerY";

    /**
     * These are the same defaults as the circle effect, plus an angle that starts at 0 through
     * Java's default, so the Param2 strings begin with "0.0" until setAngle runs.
     */
    private float mStrong = 1F;
    private float mCenterX = 0.5F;
    private float mCenterY = 0.5F;
    private float mNoBlurRange = 0.15F;
    private float mGradientBlurRange = 0.35F;
    private float mAngle;

    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        eft.eft_key = "TiltShift_All_Line";
        // This package key differs from the circle effect's "TiltShift_All", and this builder
        // leaves preview_cmd, cpu_cmd and gpu_cmd unset.
        eft.eft_pkg_key = "TiltShift_Line";

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "Strong";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_BBlur";
            // param_value
            param.val = String.valueOf(mStrong);
            // Map keys join eft_gpu_cmd and param_key, which lets Param1 and Param2 appear once
            // per command without collision, for example "TiltShiftLine_BBlurtiltShiftLineParam1"
            // and "TiltShiftLine_SingletiltShiftLineParam1".
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftLineParam1";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_BBlur";
            // Param1 holds only the centre as "x, y", for example "0.5, 0.5" with the defaults.
            StringBuilder builder = new StringBuilder();
            builder.append(mCenterX).append(", ");
            builder.append(mCenterY);
            //param_value
            param.val = builder.toString();
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftLineParam2";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_BBlur";

            // Param2 orders the values as angle, no-blur range, gradient range; the defaults give
            // "0.0, 0.15, 0.35".
            StringBuilder builder = new StringBuilder();
            builder.append(mAngle).append(", ");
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
            param.param_key = "tiltShiftLineParam1";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_Single";

            StringBuilder builder = new StringBuilder();
            builder.append(mCenterX).append(", ");
            builder.append(mCenterY);
            //param_value
            param.val = builder.toString();
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftLineParam2";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_Single";

            StringBuilder builder = new StringBuilder();
            builder.append(mAngle).append(", ");
            builder.append(mNoBlurRange).append(", ");
            // The Single pass swaps the gradient range for a fixed 0.05, so with the defaults its
            // Param2 is "0.0, 0.15, 0.05", while its Param1 matches the BBlur one.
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
            // Sharpness is constant and ignores every field; it is the sixth and last entry.
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }        return eft;
    }

    @Override
    public String buildParamJson() {
        JSONObject json = new JSONObject();

        try {
            // Angle, strength and both radii are not written, so a state restored through
            // parseParamJson keeps whatever values the target instance already held for them.
            json.put(PARAM_KEY_CENTER_X, getCenterX());
            json.put(PARAM_KEY_CENTER_Y, getCenterY());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        // Builds the same six entries as buildMakeEft; the two builders have to stay in step so
        // both give equal results.
        PGEft eft = new PGEft();
        eft.eft_key = "TiltShift_All_Line";
        eft.eft_pkg_key = "TiltShift_Line";

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "Strong";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_BBlur";
            // param_value
            param.val = String.valueOf(mStrong);
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftLineParam1";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_BBlur";
            StringBuilder builder = new StringBuilder();
            builder.append(mCenterX).append(", ");
            builder.append(mCenterY);
            //param_value
            param.val = builder.toString();
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftLineParam2";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_BBlur";

            StringBuilder builder = new StringBuilder();
            builder.append(mAngle).append(", ");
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
            param.param_key = "tiltShiftLineParam1";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_Single";

            StringBuilder builder = new StringBuilder();
            builder.append(mCenterX).append(", ");
            builder.append(mCenterY);
            //param_value
            param.val = builder.toString();
            eft.eft_param_map.put(param.eft_gpu_cmd + param.param_key, param);
        }

        {
            // map
            PGParam param = new PGParam();
            // param_key
            param.param_key = "tiltShiftLineParam2";
            // eft_gpu_cmd
            param.eft_gpu_cmd = "TiltShiftLine_Single";

            StringBuilder builder = new StringBuilder();
            builder.append(mAngle).append(", ");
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
        }        return eft;
    }

    /**
     * The angle is copied along with the other values, so both Param2 entries match the source.
     */
    public void copyValue(PGLineTiltShiftEffect effect) {
        setAngle(effect.getAngle());
        setStrong(effect.getStrong());
        setCenterX(effect.getCenterX());
        setCenterY(effect.getCenterY());
        setGradientBlurRange(effect.getGradientBlurRange());
        setNoBlurRange(effect.getNoBlurRange());
    }

    public float getAngle() {
        return mAngle;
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
            // centerX is applied before centerY is looked up, so JSON missing "centerY" still
            // moves X; the exception is printed and not rethrown, and mAngle is not touched here.
            setCenterX((float) json.getDouble(PARAM_KEY_CENTER_X));
            setCenterY((float) json.getDouble(PARAM_KEY_CENTER_Y));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setters store values without range checks; the angle passes straight into both Param2
     * strings on the next build.
     */
    public void setAngle(float angle) {
        this.mAngle = angle;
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
