/*
 * Presents a filter as an adjust entry: it takes the wrapped filter's parameter as its own and
 * hands effect creation to that filter unchanged.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import com.miui.gallery.editor.photo.core.AdjustData;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;

class AdjustAdapter extends AdjustData implements Camera360Renderer.Renderable {
    private Camera360Renderer.Renderable mAdapted;

    public AdjustAdapter(short order, int icon, int name, Camera360Filter adapted) {
        super(order, icon, name, adapted.getParam());
        mAdapted = adapted;
    }

    @Override
    public PGAbsEffect instantiate(Object param) {
        return mAdapted.instantiate(param);
    }
}
