/*
 * Device hook that draws crop-box arrows for the given moving edges.
 */
package com.miui.gallery.util.deviceprovider;

import android.graphics.RectF;

import com.miui.gallery.ui.GLCanvas;

public interface ArrowStrategyInterface {
    void drawCrop(GLCanvas canvas, RectF rectF, int movingEdges);
}
