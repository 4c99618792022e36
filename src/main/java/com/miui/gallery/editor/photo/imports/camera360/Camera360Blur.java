/*
 * An adjust entry with no parameter whose instantiate always returns null, so Camera360Entry adds
 * no effect for it.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import com.miui.gallery.editor.photo.core.AdjustData;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;

public class Camera360Blur extends AdjustData implements Camera360Renderer.Renderable {

    public Camera360Blur(short order, int icon, int name) {
        super(order, icon, name, null);
    }

    @Override
    public PGAbsEffect instantiate(Object param) {
        return null;
    }
}
