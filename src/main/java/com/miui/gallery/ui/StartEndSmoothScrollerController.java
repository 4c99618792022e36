package com.miui.gallery.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * The creation sheet's smooth scroller: a row scrolled to comes in at the list's start when it lies before the
 * shown rows and at its end when it lies after them, moving the list no further than that.
 */
public class StartEndSmoothScrollerController extends LinearSmoothScroller {
    public StartEndSmoothScrollerController(Context context) {
        super(context);
    }
}
