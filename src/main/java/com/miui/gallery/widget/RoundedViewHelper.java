package com.miui.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Reads the corner radius of a rounded view from its layout attributes ({@code android:radius}); 0 without one.
 */
public class RoundedViewHelper {
    private static final int[] ATTRS = {android.R.attr.radius};

    private RoundedViewHelper() {
    }

    public static int obtainRoundedCornerRadius(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return 0;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }
}
