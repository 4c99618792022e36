/*
 * Draws one string centred in its bounds, using an anti-aliased, centre-aligned paint at size 50
 * and the given typeface when it is not null. onBoundsChange caches the bounds size that draw uses
 * to place the text. The intrinsic size reports the measured text width and the font height.
 */
package com.miui.gallery.editor.photo.editors.text.font;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TypeFaceDrawable extends Drawable {
    private Paint mPaint;
    private int mWidth, mHeight;
    private String mShowText;
    private Typeface mTypeface;
    private static final int DEFAULT_TEXT_SIZE = 50;
    private float fontHeight;

    public TypeFaceDrawable(String showText, Typeface typeface) {
        mShowText = showText;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DEFAULT_TEXT_SIZE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTypeface = typeface;
        if (mTypeface != null) {
            mPaint.setTypeface(typeface);
        }
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Font height is captured once at the default size, so a later setTextSize changes
        // getIntrinsicWidth but not getIntrinsicHeight.
        fontHeight = metrics.bottom - metrics.top;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setTextSize(float size) {
        mPaint.setTextSize(size);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float offY = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2.0F;
        // The baseline sits half the text size below the vertical centre, and mHeight is halved
        // with integer division. For example, top 0, height 100 and size 50 give y = 75.
        float y = bounds.top + mHeight / 2 + mPaint.getTextSize() / 2;
        // With centre alignment, x is the horizontal middle of the bounds.
        float x = bounds.left + mWidth / 2;
        canvas.drawText(mShowText, x, y, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (mPaint.measureText(mShowText));
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (fontHeight);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = bounds.width();
        mHeight = bounds.height();
    }
}
