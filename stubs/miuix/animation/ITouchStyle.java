package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

/**
 * Stand-in: the pressed look of a view (it shrinks to the scale while touched; the tint is the vendor
 * renderer's and is only kept).
 */
public interface ITouchStyle {
    ITouchStyle setScale(float scale, ITouchStyle.TouchType... types);

    /**
     * The colour (alpha, red, green, blue as 0..1) laid over the view while touched.
     */
    ITouchStyle setTint(float a, float r, float g, float b);

    void handleTouchOf(View view, AnimConfig... configs);

    /** As handleTouchOf(view, configs); clickable: whether the touched view keeps its own click (it does here). */
    default void handleTouchOf(View view, boolean clickable, AnimConfig... configs) {
        handleTouchOf(view, configs);
    }

    /** Stops the pressed look and puts the view back to its size. */
    void clean();

    enum TouchType {
        UP, DOWN
    }
}
