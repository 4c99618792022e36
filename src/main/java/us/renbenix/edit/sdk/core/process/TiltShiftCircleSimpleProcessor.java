/*
 * Performs the same two-pass circular tilt-shift as TiltShiftCircleProcessor: blur, feed the
 * result back as input, then sharpen plus the single circle effect. It implements EffectStep
 * directly rather than extending SingleEffectProcessor.
 */
package us.renbenix.edit.sdk.core.process;

import us.renbenix.edit.sdk.core.render.EffectRenderer;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class TiltShiftCircleSimpleProcessor implements EffectStep{
    @Override
    public boolean apply(EffectRenderer renderer, Object object) {
        return applyEffect(renderer, (PGEft) object);
    }

    public boolean applyEffect(EffectRenderer renderer, PGEft pgEft) {
        boolean success = false;
        // Fixed adjust values are used: slot 0, no rotation flag, orientation 0, null rectangle,
        // no mirroring, 500 and a final false. The PGEft's own adjust data is not read.
        boolean adjustSuccess = renderer.adjustImage(0, false, 0, null, false, false, 500, false);
        if (!adjustSuccess) {
            SdkLog.e("Adjust image failed!");
            return false;
        }
        success = renderer.setEffect("Effect=TiltShiftCircle_BBlur");
        if (!success) {
            SdkLog.e("Set effect failed:TiltShiftCircle_BBlur");
            return success;
        }
        // Map keys join the effect name and the parameter name, as "TiltShiftCircle_BBlur" plus
        // "Strong". A missing key makes pgParam null, and the next line throws
        // NullPointerException.
        PGParam pgParam = pgEft.eft_param_map.get("TiltShiftCircle_BBlurtiltShiftCircleParam");
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, pgParam.param_key + "=" + pgParam.val);
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        pgParam = pgEft.eft_param_map.get("TiltShiftCircle_BBlurStrong");
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, pgParam.param_key + "=" + pgParam.val);
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        success = renderer.make();
        if (!success) {
            SdkLog.e("Make failed:TiltShiftCircle_BBlur");
            return success;
        }
        // feed the blurred result back in as input for the second pass
        renderer.setResultImageToInput(1);
        // With the blurred image now in slot 1, the renderer's stored input is applied again with
        // its stored params before the second effect is selected.
        success = renderer.getInputSetter().setInput(renderer, renderer.getInput(), renderer.getInputParams());
        if (!success) {
            SdkLog.e("Set input image failed!");
            return success;
        }
        success = renderer.setEffect("Effect=FastSharpen_AutoFit|Effect=TiltShiftCircle_Single");
        if (!success) {
            SdkLog.e("Set effect failed:FastSharpen_AutoFit");
            return success;
        }
        pgParam = pgEft.eft_param_map.get("FastSharpen_AutoFitsharpness");
        // The sharpen command comes from the map entry's eft_gpu_cmd, but the value is always
        // "sharpness=0.5" whatever the entry's val is.
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, "sharpness=0.5");
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        pgParam = pgEft.eft_param_map.get("TiltShiftCircle_SingletiltShiftCircleParam");
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, pgParam.param_key + "=" + pgParam.val);
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        // Unlike the earlier stages, a failed final make() is not logged here.
        success = renderer.make();
        // The result reflects the final make().
        return success;
    }
}
