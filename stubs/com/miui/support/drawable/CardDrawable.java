package com.miui.support.drawable;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the vendor support library's card background: a filled rounded rectangle of the
 * card's colour and radius (the vendor's shadow and smooth corners are its renderer's).
 */
public class CardDrawable extends GradientDrawable {

    /** The card's drawable state (shared by copies in the vendor's; here a plain holder). */
    public static class CardState {
    }

    private final CardState mState;

    public CardDrawable(CardState state, Resources resources) {
        mState = state;
        setShape(RECTANGLE);
    }

    public void setCardBackgroundColor(int color) {
        setColor(color);
    }

    /** Round mode 0 rounds no corner, any other value all four. */
    public void setRadiusAndRoundMode(int radius, int roundMode) {
        setCornerRadius(roundMode == 0 ? 0 : radius);
    }
}
