/*
 * A ConstraintLayout that, while its intercept flag is set, takes every touch stream away from its
 * children. While the flag is clear, interception is left to the normal ConstraintLayout logic.
 */
package com.miui.gallery.gallerywidget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class InterceptorLayout extends ConstraintLayout {
    public boolean mIntercept;

    public InterceptorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When mIntercept is true, the || short-circuits, so the superclass is not asked at all.
        return mIntercept || super.onInterceptTouchEvent(ev);
    }

    public boolean isIntercept() {
        return mIntercept;
    }

    public void setIntercept(boolean intercept) {
        mIntercept = intercept;
    }
}
