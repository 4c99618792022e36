package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.EditPrefs;
import us.renbenix.edit.sdk.core.model.PGEft;

/**
 * An edit effect: its key, and its settings written to and read from JSON (parseParamJson /
 * buildParamJson). buildMakeEft gives the effect as the engine renders it into the saved image,
 * buildRenderEft as it renders the preview.
 */
public abstract class PGAbsEffect {
    protected String mEffectKey;

    public String getEffectKey() {
        return mEffectKey;
    }

    public void setEffectKey(String effectKey) {
        mEffectKey = effectKey;
    }

    /** The rendering precision that the GL capability check stored (1: low, 2: normal). */
    public int getPrecision() {
        return EditPrefs.getInstance().getPrecision();
    }

    public abstract void parseParamJson(String param);

    public abstract String buildParamJson();

    public abstract PGEft buildRenderEft();

    public abstract PGEft buildMakeEft();
}
