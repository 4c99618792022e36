package com.miui.gallery.widget.recyclerview.transition;

import android.graphics.RectF;

/**
 * An item that takes part in a list transition: its frame on the screen and the id that pairs it with its
 * counterpart in the other list.
 */
public interface ITransitItem {
    RectF getTransitFrame();

    long getTransitId();
}
