package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;

/**
 * The effect that leaves the image as it is ("Normal"); PGEditCoreAPI uses it when no effect was
 * added. It has no settings.
 */
public class PGNormalEffect extends PGAbsEffect {

    public PGNormalEffect() {
        mEffectKey = "Normal";
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();
        pgEft.eft_key = mEffectKey;
        pgEft.preview_cmd = "Normal";
        pgEft.gpu_cmd = "Normal";
        return pgEft;
    }

    @Override
    public PGEft buildRenderEft() {
        return buildMakeEft();
    }

    @Override
    public String buildParamJson() {
        return "{}";
    }

    @Override
    public void parseParamJson(String param) {
    }
}
