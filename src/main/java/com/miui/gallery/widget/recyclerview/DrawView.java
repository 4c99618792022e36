/*
 * Contract for something drawn on a canvas that reports its own size.
 */
package com.miui.gallery.widget.recyclerview;

import android.graphics.Canvas;

public interface DrawView {

    int getViewHeight();

    int getViewWidth();

    void draw(Canvas canvas);

    void setVisible();

    void setStyle(int style);
}
