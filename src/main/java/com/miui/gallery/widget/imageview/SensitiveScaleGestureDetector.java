package com.miui.gallery.widget.imageview;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * A scale detector for two-finger pinches alone: the double-tap-and-drag zoom is off, so a single finger always
 * pans. Written from its callers.
 */
public class SensitiveScaleGestureDetector extends ScaleGestureDetector {

    public SensitiveScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        super(context, listener);
        setQuickScaleEnabled(false);
    }
}
