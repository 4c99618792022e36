/*
 * An animation that applies its current state to a GLCanvas.
 */
package com.miui.gallery.anim;

import com.miui.gallery.ui.GLCanvas;

public abstract class CanvasAnimation extends Animation {

    public abstract int getCanvasSaveFlags();

    public abstract void apply(GLCanvas canvas);
}
