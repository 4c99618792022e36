/*
 * Wraps a drawable and shows part of it by resizing its bounds rather than clipping. Both
 * setProgress and a bounds change call update, which keeps the left, top and bottom edges and
 * moves the right edge to the filled width.
 */
package com.miui.gallery.editor.photo.widget.seekbar.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the wrapped drawable from the left edge of its bounds up to the progress (0..1).
 */
public class ProgressDrawable extends AbsProgressDrawable {
    private float mProgress;
    private final Drawable mDrawable;

    public ProgressDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws with whatever bounds update last gave the wrapped drawable.
        mDrawable.draw(canvas);
    }

    private void update() {
        Rect rect = getBounds();
        // Example: bounds from 0 to 400 at progress 0.25 give the wrapped drawable 0 to 100. The
        // product is truncated to an int, and progress is used as given, with no clamping.
        mDrawable.setBounds(rect.left, rect.top, rect.left + (int) (rect.width() * mProgress), rect.bottom);
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setProgress(float progress) {
        mProgress = progress;
        update();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        update();
    }
}
