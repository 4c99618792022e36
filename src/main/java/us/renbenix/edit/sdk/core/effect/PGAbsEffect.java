package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.EditPrefs;
import us.renbenix.edit.sdk.core.model.PGEft;

/**
 * An edit effect: its key, and its settings written to and read from JSON (parseParamJson /
 * buildParamJson). buildMakeEft gives the effect as the engine renders it into the saved image,
 * buildRenderEft as it renders the preview.
 */
public abstract class PGAbsEffect implements Comparable<PGAbsEffect> {
    protected String mEffectKey;

    /** Set by PGEditCoreAPI from its precision before each build; 0 until then. */
    private int mPrecision;

    /** The order in PGEditCoreAPI's effect queue: lower first. */
    protected int mPriority;

    public String getEffectKey() {
        return mEffectKey;
    }

    public void setEffectKey(String effectKey) {
        mEffectKey = effectKey;
    }

    /**
     * The rendering precision (1: low, 2: normal): the one PGEditCoreAPI set, else the one that the
     * GL capability check stored.
     */
    public int getPrecision() {
        return mPrecision != 0 ? mPrecision : EditPrefs.getInstance().getPrecision();
    }

    public void setPrecision(int precision) {
        mPrecision = precision;
    }

    public int getPriority() {
        return mPriority;
    }

    @Override
    public int compareTo(PGAbsEffect other) {
        return Integer.compare(mPriority, other.mPriority);
    }

    public abstract void parseParamJson(String param);

    public abstract String buildParamJson();

    public abstract PGEft buildRenderEft();

    public abstract PGEft buildMakeEft();
}
