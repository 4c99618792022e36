/*
 * Centres the image on the text's vertical middle. getSize gives the span a width of the image's
 * right bound plus the padding, and hands back the paint's own font metrics, so the line keeps the
 * text's height. draw moves the image to that middle.
 */
package com.miui.gallery.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span centred on the line's text, with a gap after the image.
 */
public class VerticalImageSpan extends ImageSpan {
    private final int mPadding;

    public VerticalImageSpan(Drawable drawable, int verticalAlignment, int padding) {
        super(drawable, verticalAlignment);
        mPadding = padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        return drawable.getBounds().right + mPadding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so (descent + ascent) / 2 is the text's centre relative to baseline
        // y. With ascent -40, descent 10 and an image 30 high, the top is y - 15 - 15 = y - 30.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
