/*
 * Renders the linear tilt-shift in two passes on one renderer. First a TiltShiftLine_BBlur pass is
 * tuned by two line parameters and a strength. After the blurred result moves to input slot 1 and
 * the stored input is reapplied, a second pass combines FastSharpen_AutoFit with
 * TiltShiftLine_Single. Each parameter is read from the PGEft map by effect name plus parameter
 * name, and the first failed call logs and returns false.
 */
package us.renbenix.edit.sdk.core.process;

import us.renbenix.edit.sdk.core.render.EffectRenderer;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class TiltShiftLineProcessor extends SingleEffectProcessor{
    @Override
    public boolean apply(EffectRenderer renderer, Object object) {
        return applyEffect(renderer, (PGEft) object);
    }

    @Override
    public boolean applyEffect(EffectRenderer renderer, PGEft pgEft) {
        boolean success = false;
        // Fixed adjust values are used, as in the circle variant: slot 0, orientation 0, no
        // rectangle or mirroring, 500 and false. The PGEft's adjust data is ignored.
        boolean adjustSuccess = renderer.adjustImage(0, false, 0, null, false, false, 500, false);
        if (!adjustSuccess) {
            SdkLog.e("Adjust image failed!");
            return false;
        }
        success = renderer.setEffect("Effect=TiltShiftLine_BBlur");
        if (!success) {
            SdkLog.e("Set effect failed:TiltShiftLine_BBlur");
            return success;
        }
        // Param1 and Param2 are looked up and sent separately, each as "key=val" to its own gpu
        // command. A missing key gives null and a NullPointerException on the next line.
        PGParam pgParam = pgEft.eft_param_map.get("TiltShiftLine_BBlurtiltShiftLineParam1");
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, pgParam.param_key + "=" + pgParam.val);
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        pgParam = pgEft.eft_param_map.get("TiltShiftLine_BBlurtiltShiftLineParam2");
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, pgParam.param_key + "=" + pgParam.val);
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        pgParam = pgEft.eft_param_map.get("TiltShiftLine_BBlurStrong");
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, pgParam.param_key + "=" + pgParam.val);
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        success = renderer.make();
        if (!success) {
            SdkLog.e("Make failed:TiltShiftLine_BBlur");
            return success;
        }
        // feed the blurred result back in as input for the second pass
        renderer.setResultImageToInput(1);
        // Reapplies the renderer's stored input with its params through the input setter, so the
        // second pass starts with the blur result in slot 1.
        success = renderer.getInputSetter().setInput(renderer, renderer.getInput(), renderer.getInputParams());
        if (!success) {
            SdkLog.e("Set input image failed!");
            return success;
        }
        // Both effects are selected together in one string, each with its own "Effect=" prefix.
        success = renderer.setEffect("Effect=FastSharpen_AutoFit|Effect=TiltShiftLine_Single");
        if (!success) {
            SdkLog.e("Set effect failed:FastSharpen_AutoFit");
            return success;
        }
        pgParam = pgEft.eft_param_map.get("FastSharpen_AutoFitsharpness");
        // The sharpen value is fixed at 0.5 for FastSharpen_AutoFit. The map entry fetched above
        // feeds only the failure log.
        success = renderer.setEffectParams("FastSharpen_AutoFit", "sharpness=0.5");
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        // The single pass takes its own pair of line parameters, separate from the blur pass's
        // pair.
        pgParam = pgEft.eft_param_map.get("TiltShiftLine_SingletiltShiftLineParam1");
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, pgParam.param_key + "=" + pgParam.val);
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        pgParam = pgEft.eft_param_map.get("TiltShiftLine_SingletiltShiftLineParam2");
        success = renderer.setEffectParams(pgParam.eft_gpu_cmd, pgParam.param_key + "=" + pgParam.val);
        if (!success) {
            SdkLog.e("Set param failed:" + pgParam.eft_gpu_cmd + ", param:" + pgParam.param_key);
            return success;
        }
        success = renderer.make();
        if (!success) {
            SdkLog.e("Make failed:TiltShiftLine_Single");
        }
        // The result reflects the second make().
        return success;
    }
}
