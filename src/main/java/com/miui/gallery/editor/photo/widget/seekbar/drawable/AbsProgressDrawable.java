/*
 * Progress drawable base type; SeekBar pushes its scale here.
 */
package com.miui.gallery.editor.photo.widget.seekbar.drawable;

import android.graphics.drawable.Drawable;

public abstract class AbsProgressDrawable extends Drawable {
    public abstract void setProgress(float progress);
}
