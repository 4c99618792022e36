/*
 * Draws a ruler of vertical ticks that scroll with the progress, a white centre line and an angle
 * label. The label's value runs from +mMax at progress 0 to -mMax at progress 1. Ticks between the
 * centre and the progress position are drawn in selectColor, and ticks fade out near both edges. A
 * box sized to meassureString is clipped out around the label so ticks and the centre line stay
 * clear of the text. An optional indicator drawable marks the progress position when it is away
 * from the centre.
 */
package com.miui.gallery.editor.photo.widget.seekbar.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class LineDrawable extends AbsProgressDrawable {
    private int lineWidth = 2;
    private int mLineColor;
    private int mLineSpacing = 20;
    /**
     * Distance in pixels from each edge over which a tick's alpha ramps between 0 and 255.
     */
    private float shadowLength = 200;
    private Paint mPaint;
    private float mProgress = 0.0f;
    private int selectColor = 0xFF0091DC;
    private int mIndicatorLineHeight = 100;

    private Drawable mIndicatorDrawable;
    /**
     * Degrees shown at either end of the range.
     */
    private int mMax = 45;
    public LineDrawable() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(lineWidth);
    }


    /**
     * A fixed widest label is measured so the clipped gap keeps one size whatever angle is shown.
     */
    private String meassureString = "+45°";
    private int mTextSize = 35;

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.mIndicatorDrawable = indicatorDrawable;
    }
    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // With progress 0.25 this is 45 * 0.25 * 2 = 22.5, and the cast truncates it to 22, giving
        // "+22°".
        int temp = (int)(mMax * (0.5 - mProgress) * 2);
        String angle = null;
        if (temp > 0) {
            angle = "+" + String.valueOf(temp) + "°";
        } else if (temp < 0) {
            angle = "-" + String.valueOf(Math.abs(temp)) + "°";
        } else {
            angle = String.valueOf(Math.abs(temp)) + "°";
        }

        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTextSize);
        float textWidth = mPaint.measureText(meassureString);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Places the baseline so the font's top-to-bottom box is centred vertically in the bounds.
        float textBaseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        int width = rect.width();
        canvas.save();
        canvas.clipRect(rect.centerX() - textWidth / 2, rect.centerY() - fontHeight / 2, rect.centerX() + textWidth / 2, rect.centerY() +  fontHeight / 2, Region.Op.DIFFERENCE);
        // Every tick is offset by mProgress * width, and drawLine wraps positions with a modulo,
        // so changing the progress scrolls the whole ruler.
        for (int i = 0; i <= width; i += mLineSpacing) {
            drawLine(canvas, mProgress * width + i);
        }

        mPaint.setColor(Color.WHITE);
        canvas.drawLine(rect.left + rect.width() / 2f, rect.top + (rect.height() - mIndicatorLineHeight) / 2f,
                rect.left + rect.width() / 2f, rect.bottom - (rect.height() - mIndicatorLineHeight) / 2f, mPaint);
        canvas.restore();
        // Drawn after restore, so the label is outside the clipped-out box; the paint is still
        // white from the centre line.
        canvas.drawText(angle, rect.centerX(), textBaseline, mPaint);
        mPaint.setColor(Color.RED);
        if (mIndicatorDrawable != null) {
            int location = (int) (rect.left + rect.width() * mProgress);
            int w = mIndicatorDrawable.getIntrinsicWidth();
            int h = mIndicatorDrawable.getIntrinsicHeight();
            // The indicator is skipped while it lies within half its width of the centre, so it
            // does not cover the centre line.
            if (Math.abs(location - rect.centerX()) > w / 2) {
                mIndicatorDrawable.setBounds(location - w / 2, 0, location + w / 2, h);
                mIndicatorDrawable.draw(canvas);
            }
        }
    }

    private void drawLine(Canvas canvas, float location) {
        Rect rect = getBounds();
        // Wraps into the width: with a width of 400, position 450 becomes 50.
        location = location % rect.width();
        float index = rect.width() - location;
        int alpha;
        // Linear fade: with shadowLength 200, a tick at 50 px from the left gets alpha 63, and
        // index does the same from the right edge.
        if (location < shadowLength) {
            alpha = (int)((location / shadowLength) * 255);
        } else if (index < shadowLength) {
            alpha = (int)((index / shadowLength) * 255);
        } else {
            alpha = 255;
        }

        float max;
        float min;
        // The highlighted span runs from the centre to the progress position with half a pixel of
        // slack; for a width of 400 and progress 0.75 this is 200..300.5.
        if (mProgress > 0.5) {
            min = rect.width() * 0.5f;
            max = rect.width() * mProgress + 0.5f;
        } else {
            min = rect.width() * mProgress - 0.5f;
            max = rect.width() * 0.5f;
        }
        if (location >= min && location <= max) {
            mPaint.setColor(selectColor);
        } else {
            mPaint.setColor(Color.WHITE);
        }
        mPaint.setAlpha(alpha);
        canvas.drawLine(rect.left + location, rect.top, rect.left + location, rect.bottom, mPaint);
    };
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
    public void setProgress(float progress) {
        // draw reads mProgress directly, so only a redraw is needed and no bounds are recomputed.
        this.mProgress = progress;
        invalidateSelf();
    }
}
