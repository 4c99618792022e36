/*
 * Replaces its text with the same characters drawn at an optional fixed size and a fixed color
 * resource. getSize and draw both go through getCustomTextPaint, so the width the layout measures
 * uses the same text size as the drawing.
 */
package com.miui.gallery.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import com.miui.gallery.R;

public class TextSpan extends ReplacementSpan {

    public Context mContext;
    public int mTextSize;

    public TextSpan(Context context, int textSize) {
        // The application context is stored in place of the one passed in, and is used only to
        // resolve the text color.
        mContext = context.getApplicationContext();
        mTextSize = textSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        TextPaint customPaint = getCustomTextPaint(paint);
        return (int) customPaint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint customPaint = getCustomTextPaint(paint);
        // Color is set only when drawing, because it does not affect the measured width.
        customPaint.setColor(ContextCompat.getColor(mContext, R.color.text_non_transparent));
        canvas.drawText(text, start, end, x, y, customPaint);
    }

    public final TextPaint getCustomTextPaint(Paint srcPaint) {
        if (mTextSize != 0) {
            // A size of 0 keeps the paint's own size; otherwise the passed paint itself is
            // changed, not a copy.
            srcPaint.setTextSize(1.0f * mTextSize);
        }
        return (TextPaint) srcPaint;
    }
}
