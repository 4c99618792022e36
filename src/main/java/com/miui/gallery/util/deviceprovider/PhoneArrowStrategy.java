/*
 * Draws crop-box arrows on a GL canvas from four textures loaded once in the constructor. Each
 * arrow is centred on the midpoint of its own edge of drawRect.
 */
package com.miui.gallery.util.deviceprovider;

import android.graphics.RectF;

import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.ResourceTexture;

public class PhoneArrowStrategy implements ArrowStrategyInterface {
    private ResourceTexture mArrowBottom;
    private ResourceTexture mArrowLeft;
    private ResourceTexture mArrowRight;
    private ResourceTexture mArrowTop;

    /**
     * Loads the four arrow textures from the activity's context.
     */
    public PhoneArrowStrategy(GalleryActivity activity) {
        this.mArrowLeft = new ResourceTexture(activity.getAndroidContext(), 2130837577);
        this.mArrowTop = new ResourceTexture(activity.getAndroidContext(), 2130837579);
        this.mArrowRight = new ResourceTexture(activity.getAndroidContext(), 2130837578);
        this.mArrowBottom = new ResourceTexture(activity.getAndroidContext(), 2130837576);
    }

    /**
     * edges is a bit mask: 1 left, 2 top, 4 right, 8 bottom, and 0 draws all four. For example, 5
     * draws the left and right arrows.
     */
    public void drawCrop(GLCanvas canvas, RectF drawRect, int edges) {
        boolean drawAll;
        float cX = (drawRect.left + drawRect.right) / 2.0f;
        float cY = (drawRect.top + drawRect.bottom) / 2.0f;
        // With no moving edge, arrows are drawn on all four edges
        if (edges == 0) {
            drawAll = true;
        } else {
            drawAll = false;
        }
        if ((edges & 4) != 0 || drawAll) {
            // Example: with right 300, cY 150 and a 40 by 30 texture, the arrow draws at (280,
            // 135). The halves use integer division before the float cast, so a width of 41
            // offsets by 20.
            this.mArrowRight.draw(canvas, Math.round(drawRect.right - ((float) (this.mArrowRight.getWidth() / 2))), Math.round(cY - ((float) (this.mArrowRight.getHeight() / 2))));
        }
        if ((edges & 1) != 0 || drawAll) {
            this.mArrowLeft.draw(canvas, Math.round(drawRect.left - ((float) (this.mArrowLeft.getWidth() / 2))), Math.round(cY - ((float) (this.mArrowLeft.getHeight() / 2))));
        }
        if ((edges & 2) != 0 || drawAll) {
            this.mArrowTop.draw(canvas, Math.round(cX - ((float) (this.mArrowTop.getWidth() / 2))), Math.round(drawRect.top - ((float) (this.mArrowTop.getHeight() / 2))));
        }
        if ((edges & 8) != 0 || drawAll) {
            this.mArrowBottom.draw(canvas, Math.round(cX - ((float) (this.mArrowBottom.getWidth() / 2))), Math.round(drawRect.bottom - ((float) (this.mArrowBottom.getHeight() / 2))));
        }
    }
}
