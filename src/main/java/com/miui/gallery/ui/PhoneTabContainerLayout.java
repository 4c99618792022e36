/*
 * Adapts the library tab container to TabContainerInterface; the shorter constructors pass a null
 * attribute set and a zero default style down to the three-argument one.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;

import miui.v5.widget.TabContainerLayout;

public class PhoneTabContainerLayout extends TabContainerLayout implements TabContainerInterface {
    public PhoneTabContainerLayout(Context context) {
        this(context, null);
    }

    public PhoneTabContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneTabContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getTabContainerHeight() {
        // The height reported to callers is the container's background height.
        return getBackgroundHeight();
    }
}
