/*
 * Wraps one of several concrete adjustment effects behind a single PGAbsEffect, chosen by a string
 * effect key, so that callers can treat thirteen adjustments alike. Each adjustment has a current,
 * default, minimum, maximum, step and no-effect value. setEffectKey must run first, because it
 * creates the delegate that every build, parse and value method forwards to. The value methods
 * compare the stored key against the same thirteen strings and cast the delegate to the matching
 * class, so each key selects both the delegate type and which of its parameters is read or
 * written. Several keys share one delegate class; for example, the six base adjustments all use
 * PGAdvanceEffect, each through a different property.
 */
package us.renbenix.edit.sdk.core.effect.adjust;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.model.PGEft;

/**
 * Adding a key means adding a branch in setEffectKey and in each of the seven value methods, with
 * the same cast in each. A key that is present in setEffectKey but missing from a getter makes
 * that getter return -1.
 */
public class PGAdjustEffect extends PGAbsEffect {

    /**
     * Delegate built by setEffectKey. It stays null until a recognised key has been set, so
     * calling any forwarding method earlier throws NullPointerException. A new instance replaces
     * it on every recognised key, which discards the values set on the previous one.
     */
    private PGAbsEffect mPGAbsEffect;
    /**
     * Forwards unchanged to the delegate, as buildParamJson and buildRenderEft below also do, so
     * these results come wholly from whichever concrete effect setEffectKey created.
     */
    @Override
    public PGEft buildMakeEft() {
        return mPGAbsEffect.buildMakeEft();
    }

    /**
     * Only the delegate's own state is serialized; the key held by this wrapper is not added to
     * the string here.
     */
    @Override
    public String buildParamJson() {
        return mPGAbsEffect.buildParamJson();
    }

    /**
     * Reads from the same delegate instance that setValue and parseParamJson write to.
     */
    @Override
    public PGEft buildRenderEft() {
        return mPGAbsEffect.buildRenderEft();
    }

    /**
     * Returns the delegate's default for the parameter the key names. With key
     * Advance_All_AdvanceHSL_Shadow the delegate is a PGAdvanceHSLHighlightShadowEffect and
     * getDefaultShadow is returned, while Advance_All_AdvanceHSL_Highlight reads
     * getDefaultHighlight from the same class. Advance_All_AdvanceEnhance maps to the highlight
     * default of PGEnhanceEffect.
     */
    public float getDefaultValue() {
        if (mEffectKey.equals("Advance_All_AdvanceEnhance")) {
            return ((PGEnhanceEffect) mPGAbsEffect).getDefaultHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvancePortrait")) {
            return ((PGPortraitEffect) mPGAbsEffect).getDefaultStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceFastSharpen")) {
            return ((PGFastSharpenEffect) mPGAbsEffect).getDefaultSharpness();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Temperature")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getDefaultTemperature();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Hue")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getDefaultHue();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Exposure")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getDefaultExposure();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Contrast")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getDefaultContrast();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Vibrance")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getDefaultVibrance();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Saturation")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getDefaultSaturation();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Highlight")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getDefaultHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Shadow")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getDefaultShadow();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_vignetteStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getDefaultVignetteStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_centerStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getDefaultCenterStrong();
        }
        // -1 is returned when the key matches none of the thirteen strings, and every value getter
        // shares this fallback. A null key throws NullPointerException at the first equals call
        // instead of reaching it.
        return -1;
    }

    /**
     * Returns the upper bound for the keyed parameter, dispatched the same way. For example,
     * Advance_All_AdvanceBase_Exposure casts to PGAdvanceEffect and returns getMaxExposure, while
     * Advance_All_AdvanceBase_Contrast on the same class returns getMaxContrast. The branches and
     * casts must mirror setEffectKey, because a key whose delegate is of another class would throw
     * ClassCastException here.
     */
    public float getMaxValue() {
        if (mEffectKey.equals("Advance_All_AdvanceEnhance")) {
            return ((PGEnhanceEffect) mPGAbsEffect).getMaxHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvancePortrait")) {
            return ((PGPortraitEffect) mPGAbsEffect).getMaxStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceFastSharpen")) {
            return ((PGFastSharpenEffect) mPGAbsEffect).getMaxSharpness();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Temperature")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMaxTemperature();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Hue")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMaxHue();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Exposure")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMaxExposure();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Contrast")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMaxContrast();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Vibrance")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMaxVibrance();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Saturation")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMaxSaturation();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Highlight")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getMaxHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Shadow")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getMaxShadow();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_vignetteStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getMaxVignetteStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_centerStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getMaxCenterStrong();
        }
        return -1;
    }

    /**
     * Returns the lower bound, dispatched like getMaxValue. Together with getMaxValue and
     * getStepValue it gives the range for the keyed parameter, all read from the delegate rather
     * than stored in this wrapper.
     */
    public float getMinValue() {
        if (mEffectKey.equals("Advance_All_AdvanceEnhance")) {
            return ((PGEnhanceEffect) mPGAbsEffect).getMinHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvancePortrait")) {
            return ((PGPortraitEffect) mPGAbsEffect).getMinStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceFastSharpen")) {
            return ((PGFastSharpenEffect) mPGAbsEffect).getMinSharpness();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Temperature")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMinTemperature();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Hue")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMinHue();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Exposure")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMinExposure();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Contrast")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMinContrast();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Vibrance")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMinVibrance();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Saturation")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getMinSaturation();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Highlight")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getMinHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Shadow")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getMinShadow();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_vignetteStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getMinVignetteStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_centerStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getMinCenterStrong();
        }
        return -1;
    }

    /**
     * Returns the delegate's getNoEffect property for the key. It is read separately from
     * getDefaultValue, and nothing here requires the two to be equal for a given key.
     */
    public float getNoEffectValue() {
        if (mEffectKey.equals("Advance_All_AdvanceEnhance")) {
            return ((PGEnhanceEffect) mPGAbsEffect).getNoEffectHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvancePortrait")) {
            return ((PGPortraitEffect) mPGAbsEffect).getNoEffectStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceFastSharpen")) {
            return ((PGFastSharpenEffect) mPGAbsEffect).getNoEffectSharpness();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Temperature")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getNoEffectTemperature();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Hue")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getNoEffectHue();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Exposure")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getNoEffectExposure();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Contrast")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getNoEffectContrast();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Vibrance")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getNoEffectVibrance();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Saturation")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getNoEffectSaturation();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Highlight")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getNoEffectHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Shadow")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getNoEffectShadow();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_vignetteStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getNoEffectVignetteStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_centerStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getNoEffectCenterStrong();
        }
        return -1;
    }

    /**
     * Returns the increment from the delegate's getStep method for the key. For
     * Advance_All_AdvanceVignette_centerStrong that is getStepCenterStrong on PGVignetteEffect,
     * and for the vignetteStrong key it is getStepVignetteStrong on the same class.
     */
    public float getStepValue() {
        if (mEffectKey.equals("Advance_All_AdvanceEnhance")) {
            return ((PGEnhanceEffect) mPGAbsEffect).getStepHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvancePortrait")) {
            return ((PGPortraitEffect) mPGAbsEffect).getStepStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceFastSharpen")) {
            return ((PGFastSharpenEffect) mPGAbsEffect).getStepSharpness();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Temperature")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getStepTemperature();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Hue")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getStepHue();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Exposure")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getStepExposure();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Contrast")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getStepContrast();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Vibrance")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getStepVibrance();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Saturation")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getStepSaturation();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Highlight")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getStepHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Shadow")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getStepShadow();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_vignetteStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getStepVignetteStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_centerStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getStepCenterStrong();
        }
        return -1;
    }

    /**
     * Reads the current value of the keyed parameter from the delegate on each call; nothing is
     * cached here. For Advance_All_AdvanceEnhance the value comes from getHighlight, and for
     * Advance_All_AdvanceFastSharpen from getSharpness.
     */
    public float getValue() {
        if (mEffectKey.equals("Advance_All_AdvanceEnhance")) {
            return ((PGEnhanceEffect) mPGAbsEffect).getHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvancePortrait")) {
            return ((PGPortraitEffect) mPGAbsEffect).getStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceFastSharpen")) {
            return ((PGFastSharpenEffect) mPGAbsEffect).getSharpness();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Temperature")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getTemperature();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Hue")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getHue();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Exposure")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getExposure();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Contrast")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getContrast();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Vibrance")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getVibrance();
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Saturation")) {
            return ((PGAdvanceEffect) mPGAbsEffect).getSaturation();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Highlight")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getHighlight();
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Shadow")) {
            return ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).getShadow();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_vignetteStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getVignetteStrong();
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_centerStrong")) {
            return ((PGVignetteEffect) mPGAbsEffect).getCenterStrong();
        }
        // Same -1 fallback as the other getters for a key outside the thirteen handled strings.
        return -1;
    }

    /**
     * Hands the string to the current delegate, so a recognised key must already be set. A later
     * setEffectKey call replaces the delegate, after which the parsed values are no longer
     * reachable through this wrapper.
     */
    @Override
    public void parseParamJson(String param) {
        mPGAbsEffect.parseParamJson(param);
    }

    /**
     * Selects and creates the delegate for the key. Every recognised key builds a fresh instance,
     * even when the key is unchanged, so set the key before parsing JSON or setting values. An
     * unrecognised key leaves the existing delegate, or null, in place.
     */
    @Override
    public void setEffectKey(String effectKey) {
        // The key is passed to the superclass before the delegate is chosen. The value getters and
        // setValue later compare the inherited mEffectKey, not this argument.
        super.setEffectKey(effectKey);
        if (effectKey.equals("Advance_All_AdvanceEnhance")) {
            mPGAbsEffect = new PGEnhanceEffect();
        } else if (effectKey.equals("Advance_All_AdvancePortrait")) {
            mPGAbsEffect = new PGPortraitEffect();
        } else if (effectKey.equals("Advance_All_AdvanceFastSharpen")) {
            mPGAbsEffect = new PGFastSharpenEffect();
        } else if (effectKey.equals("Advance_All_AdvanceBase_Temperature")) {
            // Each of the six Advance_All_AdvanceBase keys gets its own PGAdvanceEffect. The key,
            // not the instance, later decides which property such as temperature or hue is used.
            mPGAbsEffect = new PGAdvanceEffect();
        } else if (effectKey.equals("Advance_All_AdvanceBase_Hue")) {
            mPGAbsEffect = new PGAdvanceEffect();
        } else if (effectKey.equals("Advance_All_AdvanceBase_Exposure")) {
            mPGAbsEffect = new PGAdvanceEffect();
        } else if (effectKey.equals("Advance_All_AdvanceBase_Contrast")) {
            mPGAbsEffect = new PGAdvanceEffect();
        } else if (effectKey.equals("Advance_All_AdvanceBase_Vibrance")) {
            mPGAbsEffect = new PGAdvanceEffect();
        } else if (effectKey.equals("Advance_All_AdvanceBase_Saturation")) {
            mPGAbsEffect = new PGAdvanceEffect();
        } else if (effectKey.equals("Advance_All_AdvanceHSL_Highlight")) {
            // Highlight and shadow share PGAdvanceHSLHighlightShadowEffect, just as the two
            // vignette keys below share PGVignetteEffect.
            mPGAbsEffect = new PGAdvanceHSLHighlightShadowEffect();
        } else if (effectKey.equals("Advance_All_AdvanceHSL_Shadow")) {
            mPGAbsEffect = new PGAdvanceHSLHighlightShadowEffect();
        } else if (effectKey.equals("Advance_All_AdvanceVignette_vignetteStrong")) {
            mPGAbsEffect = new PGVignetteEffect();
        } else if (effectKey.equals("Advance_All_AdvanceVignette_centerStrong")) {
            mPGAbsEffect = new PGVignetteEffect();
        }
    }

    /**
     * Writes the value into the delegate's property for the key, and does nothing, with no error,
     * when the key is unknown. For Advance_All_AdvanceEnhance the call is
     * PGEnhanceEffect.setValue, whereas every other key calls a property setter such as
     * setSharpness or setCenterStrong.
     */
    public void setValue(float value) {
        // The value is not checked here against getMinValue or getMaxValue, so any clamping would
        // have to happen in the delegate setters.
        if (mEffectKey.equals("Advance_All_AdvanceEnhance")) {
            ((PGEnhanceEffect) mPGAbsEffect).setValue(value);
        } else if (mEffectKey.equals("Advance_All_AdvancePortrait")) {
            ((PGPortraitEffect) mPGAbsEffect).setStrong(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceFastSharpen")) {
            ((PGFastSharpenEffect) mPGAbsEffect).setSharpness(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Temperature")) {
            ((PGAdvanceEffect) mPGAbsEffect).setTemperature(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Hue")) {
            ((PGAdvanceEffect) mPGAbsEffect).setHue(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Exposure")) {
            ((PGAdvanceEffect) mPGAbsEffect).setExposure(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Contrast")) {
            ((PGAdvanceEffect) mPGAbsEffect).setContrast(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Vibrance")) {
            ((PGAdvanceEffect) mPGAbsEffect).setVibrance(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceBase_Saturation")) {
            ((PGAdvanceEffect) mPGAbsEffect).setSaturation(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Highlight")) {
            ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).setHighlight(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceHSL_Shadow")) {
            ((PGAdvanceHSLHighlightShadowEffect) mPGAbsEffect).setShadow(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_vignetteStrong")) {
            ((PGVignetteEffect) mPGAbsEffect).setVignetteStrong(value);
        } else if (mEffectKey.equals("Advance_All_AdvanceVignette_centerStrong")) {
            ((PGVignetteEffect) mPGAbsEffect).setCenterStrong(value);
        }
    }
}
