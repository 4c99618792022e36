package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

/**
 * Stand-in: the look of a view under a hovering pointer.
 */
public interface IHoverStyle {
    IHoverStyle setEffect(HoverEffect effect);

    IHoverStyle setFeedbackRadius(float radius);

    void handleHoverOf(View view, AnimConfig... configs);

    enum HoverEffect {
        NORMAL, FLOATED, FLOATED_WRAPPED
    }
}
