package com.miui.gallery.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout whose content is clipped to a rounded rectangle of the set radius; a radius of 0
 * shows square corners.
 */
public class RoundedConstraintLayout extends ConstraintLayout {
    private int mRadius;

    public RoundedConstraintLayout(Context context) {
        this(context, null);
    }

    public RoundedConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
    }

    public void setRadius(int radius) {
        mRadius = radius;
        setClipToOutline(radius > 0);
        invalidateOutline();
    }
}
