package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose content is clipped to a rounded rectangle: the radius from its layout
 * ({@link RoundedViewHelper}) or {@link #setRadius}; 0 shows square corners.
 */
public class RoundedRelativeLayout extends RelativeLayout {
    private int mRadius;

    public RoundedRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(RoundedViewHelper.obtainRoundedCornerRadius(context, attrs));
    }

    public void setRadius(int radius) {
        mRadius = radius;
        RoundedViewHelper.clipToRoundRect(this, radius);
    }

    public int getRadius() {
        return mRadius;
    }
}
