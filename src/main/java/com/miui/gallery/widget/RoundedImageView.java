/*
 * Clips the image to a rounded rectangle. The outline provider set in the constructor reads
 * mRadius whenever the outline is asked for. setRadius stores the radius, turns clipping on only
 * for a positive one and invalidates the outline so the new corners are drawn.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view clipped to a rounded rectangle of the given corner radius (none by default).
 */
public class RoundedImageView extends AppCompatImageView {
    private float mRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // A radius of 0 or less turns clipping off, so the image keeps square corners.
        setClipToOutline(radius > 0);
        invalidateOutline();
    }

    public float getRadius() {
        return mRadius;
    }
}
