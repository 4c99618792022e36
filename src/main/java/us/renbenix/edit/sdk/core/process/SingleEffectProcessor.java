/*
 * Renders one PGEft through the renderer in a fixed order: select the effect, optionally adjust
 * orientation, rectangle and mirroring, set each parameter, load at most one texture, then make.
 * Each stage that fails logs and returns false, so later stages and make() don't run.
 * TiltShiftCircleProcessor and TiltShiftLineProcessor override applyEffect for their two-pass
 * effects.
 */
package us.renbenix.edit.sdk.core.process;

import java.io.File;
import java.util.Map;

import us.renbenix.edit.sdk.core.render.EffectRenderer;
import us.renbenix.edit.sdk.core.effect.PGAdjustImage;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class SingleEffectProcessor implements EffectStep{

    @Override
    public boolean apply(EffectRenderer renderer, Object object) {
        return applyEffect(renderer, (PGEft) object);
    }

    public boolean applyEffect(EffectRenderer renderer, PGEft pgEft) {
        // The command string is "Effect=" plus gpu_cmd, so a gpu_cmd of Blur sends "Effect=Blur".
        boolean success = renderer.setEffect("Effect=" + pgEft.gpu_cmd);
        if (!success) {
            SdkLog.e("Set effect failed, gpu cmd:" + pgEft.gpu_cmd);
            return success;
        }

        //adjust image
        PGAdjustImage pgAdjustImage = pgEft.pgAdjustImage;
        if (null != pgAdjustImage) {
            // The second argument is true only for orientations other than 0 and 180: 90 or 270
            // give true, 180 gives false. Slot 0 and the trailing true are fixed.
            success = renderer.adjustImage(0,
                    pgAdjustImage.getOrientation() != 180 && pgAdjustImage.getOrientation() != 0,
                    pgAdjustImage.getOrientation(), pgAdjustImage.getPGRect(),
                    pgAdjustImage.isMirrorX(), pgAdjustImage.isMirrorY(),
                    pgAdjustImage.getDstMaxWH(), true);
            if (!success) {
                // The failure log spells out every adjust input, so a bad rectangle or orientation
                // can be traced.
                StringBuilder sb = new StringBuilder();
                sb.append("Set adjustImage fail").append(",orientation:").append(pgAdjustImage.getOrientation())
                        .append(",x1:").append(pgAdjustImage.getPGRect().getX_1()).append(",x2:")
                        .append(pgAdjustImage.getPGRect().getX_2()).append(",y1:").append(pgAdjustImage.getPGRect().getY_1())
                        .append(",y2:").append(pgAdjustImage.getPGRect().getY_2()).append(",isMirrorX:").append(pgAdjustImage.isMirrorX())
                        .append(",isMirrorY:").append(pgAdjustImage.isMirrorY()).append(",dstMaxWH:").append(pgAdjustImage.getDstMaxWH());
                SdkLog.e(sb.toString());
                return success;
            }
        }

        //apply params
        if (pgEft.eft_param_map != null && pgEft.eft_param_map.size() > 0) {
            // Parameters are sent one by one in the map's iteration order, each as "key=val" to
            // its own eft_gpu_cmd. Key strength with val 50 sends "strength=50", and the first
            // rejected parameter stops processing.
            for (Map.Entry<String, PGParam> entry : pgEft.eft_param_map.entrySet()) {
                PGParam param = entry.getValue();
                success = renderer.setEffectParams(param.eft_gpu_cmd, param.param_key + "=" + param.val);
                if (!success) {
                    SdkLog.e("Set effect param failed, gpu cmd:" +
                            param.eft_gpu_cmd + ", param:" + param.param_key + ", val:" + param.val);
                    return success;
                }
            }
        }

        //apply textures
        if (pgEft.texture_pkg != null) {
            PGTexturePkg texture_pkg = pgEft.texture_pkg;
            if (texture_pkg.items != null && texture_pkg.items.size() > 0) {
                // Only the first texture item is loaded, into the slot given by its index.
                PGTexture pgTexture = texture_pkg.items.get(0);
                // The extension is tested on the lowercased name, but the path keeps the original
                // case, so "A.PNG" takes the png branch. A name ending in "jpeg" matches neither
                // branch.
                String fileName = pgTexture.name.toLowerCase();
                String texture = pgTexture.eft_texture_pkg_dir + File.separator + pgTexture.name;
                if (fileName.endsWith("png")) {
                    success = renderer.setSupportImageFromPNGPath(pgTexture.index, texture);
                    if (!success) {
                        SdkLog.e("Set png texture failed, gpu cmd:" + pgEft.gpu_cmd + ", texture:" + texture);
                        return success;
                    }
                } else if (fileName.endsWith("jpg")) {
                    success = renderer.setImageFromPath(pgTexture.index, texture);
                    if (!success) {
                        SdkLog.e("Set jpg texture failed, gpu cmd:" + pgEft.gpu_cmd + ", texture:" + texture);
                        return success;
                    }
                } else {
                    // An unsupported texture is only logged. success is still true from the
                    // earlier stages, so make() runs.
                    SdkLog.e("Unsupported texture format:" + texture);
                }
            }
        }

        success = renderer.make();
        if (!success) {
            SdkLog.e("Make failed, gpu cmd:" + pgEft.gpu_cmd);
        }
        return success;
    }
}
