/*
 * Draws an ImageSpan's drawable vertically centered in its line and reshapes the line's font
 * metrics around the image. getSize sets the line height from the drawable, and draw then offsets
 * the drawable into the middle of the line's top-to-bottom range.
 */
package com.miui.gallery.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image alignment center drawing
 */
public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        int drawableHeight = drawable.getBounds().height();

        // 计算居中时的垂直位置偏移量
        int transY = top + (bottom - top - drawableHeight) / 2;

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);// 画ImageSpan
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (paint == null) {
            // A null paint reports zero width and leaves the metrics untouched.
            return 0;
        }

        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();

        if (fm != null) {
            // 调整字体度量，使图片中心与文字中心对齐
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            int fontHeight = metrics.bottom - metrics.top;
            int drHeight = bounds.bottom - bounds.top;

            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The right bound is used as the width, which equals the drawable width only when its left
        // bound is 0.
        return bounds.right;
    }

}
