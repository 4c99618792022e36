/*
 * Filter entry with no parameters whose instantiate always returns null, so a renderer task that
 * receives it adds no effect for it.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import com.miui.gallery.editor.photo.core.FilterData;
import com.miui.gallery.editor.photo.core.Metadata;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;

class DummyFilter extends FilterData implements Camera360Renderer.Renderable {

    public DummyFilter(short category, int nameRes) {
        super(category, nameRes, new Metadata.None());
    }

    @Override
    public PGAbsEffect instantiate(Object value) {
        return null;
    }
}
