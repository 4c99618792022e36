/*
 * Frame decoration effect that rebuilds its descriptor from the effect registered in EffectManager
 * under mEffectKey. Both build methods copy the same fields and give the GPU the source's preview
 * command. The parameter JSON stays empty, so the key alone identifies the frame.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.resource.EffectManager;

/**
 * 画框美化类型效果
 */
public class PGFrameEffect extends PGAbsEffect {
    @Override
    public PGEft buildMakeEft() {
        PGEft srcEft = EffectManager.getInstance().getEffect(mEffectKey);
        PGEft curEft = new PGEft();

        curEft.eft_id = srcEft.eft_id;
        curEft.index = srcEft.index;
        curEft.eft_key = srcEft.eft_key;
        curEft.eft_pkg_key = srcEft.eft_pkg_key;
        curEft.cpu_cmd = srcEft.cpu_cmd;
        curEft.live_preview = srcEft.live_preview;
        curEft.time_int = srcEft.time_int;
        curEft.eft_disp_info = srcEft.eft_disp_info;
        // The map is shared, not copied, so the clear below also empties the map held by the
        // registered effect.
        curEft.eft_param_map = srcEft.eft_param_map;
        curEft.texture_pkg = srcEft.texture_pkg;
        curEft.preview_cmd = srcEft.preview_cmd;
        // Takes the source's preview command rather than its gpu_cmd, so preview and output run
        // the same command.
        curEft.gpu_cmd = srcEft.preview_cmd;
        curEft.eft_param_map.clear();
        return curEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        // Same steps as buildMakeEft, including clearing the shared parameter map.
        PGEft srcEft = EffectManager.getInstance().getEffect(mEffectKey);
        PGEft curEft = new PGEft();

        curEft.eft_id = srcEft.eft_id;
        curEft.index = srcEft.index;
        curEft.eft_key = srcEft.eft_key;
        curEft.eft_pkg_key = srcEft.eft_pkg_key;
        curEft.cpu_cmd = srcEft.cpu_cmd;
        curEft.live_preview = srcEft.live_preview;
        curEft.time_int = srcEft.time_int;
        curEft.eft_disp_info = srcEft.eft_disp_info;
        curEft.eft_param_map = srcEft.eft_param_map;
        curEft.texture_pkg = srcEft.texture_pkg;
        curEft.preview_cmd = srcEft.preview_cmd;
        curEft.gpu_cmd = srcEft.preview_cmd;
        curEft.eft_param_map.clear();
        return curEft;
    }

    @Override
    public void parseParamJson(String jsonStr) {
    }
}
