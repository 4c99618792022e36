/*
 * Clips an image view to a circle. The outline provider is set once in the constructor chain and
 * returns the largest circle centred in the view's current bounds, and clipping to that outline
 * cuts the drawn image to it.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view shown as a circle (a person's cover): its outline is the largest circle of its bounds. */
public class CircleAppCompatImageView extends AppCompatImageView {
    public CircleAppCompatImageView(Context context) {
        this(context, null);
    }

    public CircleAppCompatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // For a 200 by 120 view, size is 120, left 40 and top 0, so the circle spans
                // 40..160 across and 0..120 down.
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
        setClipToOutline(true);
    }
}
