/*
 * A filter entry for one SDK effect key, whose checked float parameter becomes the effect's
 * whole-number opacity.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import com.miui.gallery.editor.photo.core.FilterData;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;

class Camera360Filter extends FilterData implements Camera360Renderer.Renderable {
    private String mEffectKey;

    Camera360Filter(short order, int name, String effectKey) {
        super(order, name, new Value(100f));
        mEffectKey = effectKey;
    }

    @Override
    public PGAbsEffect instantiate(Object param) {
        if (!getParam().verify(param)) {
            throw new IllegalArgumentException();
        }
        PGFilterEffect effect = new PGFilterEffect();
        effect.setEffectKey(mEffectKey);
        // Math.round turns the float into the integer opacity: 72.6 gives 73, and 72.5 also gives
        // 73.
        effect.setOpacity(Math.round((Float) param));
        return effect;
    }
}
