/*
 * Fills its bounds with a rounded bar painted by a horizontal linear gradient through the given
 * colours. No positions are passed, so the colours are spaced evenly across the width.
 */
package com.miui.gallery.editor.photo.widget.seekbar.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** The colour seek bar's track: a rounded bar whose colours run evenly from left to right. */
public class ColorGradientDrawable extends Drawable {
    private final int[] mColors;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ColorGradientDrawable(int[] colors) {
        mColors = colors;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The shader is rebuilt on each bounds change, so the gradient spans exactly the current
        // left and right edges; until bounds are first set the paint has no shader. CLAMP repeats
        // the edge colours past the ends.
        mPaint.setShader(new LinearGradient(bounds.left, 0, bounds.right, 0, mColors, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        // A corner radius of half the height gives fully round ends; a 300x20 track gets radius
        // 10.
        float radius = mRect.height() / 2f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
