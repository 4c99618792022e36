/*
 * Turns an SDK adjust effect key into an adjust entry. The parameter shape is chosen from the
 * effect's own value range, and instantiate builds a configured effect from a checked value.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import com.miui.gallery.editor.photo.core.AdjustData;
import com.miui.gallery.editor.photo.core.Metadata;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.effect.adjust.PGAdjustEffect;

class Camera360Adjust extends AdjustData implements Camera360Renderer.Renderable {
    private String mEffectKey;

    Camera360Adjust(short order, int icon, int name, String effectKey) {
        super(order, icon, name, createParameter(effectKey));

        mEffectKey = effectKey;
    }

    @Override
    public PGAbsEffect instantiate(Object param) {
        if (!getParam().verify(param)) {
            throw new IllegalArgumentException();
        }
        PGAdjustEffect effect = new PGAdjustEffect();
        effect.setEffectKey(mEffectKey);
        effect.setValue((Float) param);
        return effect;
    }

    private static Metadata.Parameter createParameter(String effectKey) {
        PGAdjustEffect effect = new PGAdjustEffect();
        effect.setEffectKey(effectKey);
        float min = effect.getMinValue();
        float max = effect.getMaxValue();
        // A negative product means the range crosses zero, as with -100 to 100, and gets the
        // two-way BiValue; a range such as 0 to 100 becomes Value(100).
        if (min * max < 0) {
            return new BiValue(min, max);
        } else {
            return new Value(max);
        }
    }
}
