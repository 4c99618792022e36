package com.miui.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Reads the corner radius of a rounded view from its layout attributes ({@code android:radius}); 0 without one;
 * and clips a view's content to a rounded rectangle of that radius.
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

    /** Clips the view's content to a rounded rectangle of the radius; 0 shows square corners. */
    public static void clipToRoundRect(View view, int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(radius > 0);
        view.invalidateOutline();
    }
}
