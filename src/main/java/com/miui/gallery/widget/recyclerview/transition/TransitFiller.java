/*
 * Supplies placeholder transition items that carry only a copied frame, with one fixed id shared
 * by every filler.
 */
package com.miui.gallery.widget.recyclerview.transition;

import android.graphics.RectF;

/**
 * A class implements the {@link ITransitItem} as a filler.
 */
public final class TransitFiller implements ITransitItem {

    public final RectF mFrame = new RectF();

    public static TransitFiller obtain(RectF frame) {
        TransitFiller transitFiller = new TransitFiller();
        // set copies the coordinates, so later changes to the caller's rect do not move this
        // filler.
        transitFiller.mFrame.set(frame);
        return transitFiller;
    }

    @Override
    public RectF getTransitFrame() {
        return mFrame;
    }

    @Override
    public long getTransitId() {
        // Integer.MIN_VALUE widened to long, so every filler reports the same id.
        return -2147483648L;
    }
}
