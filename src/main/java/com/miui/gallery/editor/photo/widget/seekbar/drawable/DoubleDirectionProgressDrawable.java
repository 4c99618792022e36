/*
 * A progress fill that grows from the horizontal centre of its bounds toward either side.
 * setProgress maps the slider's 0..1 scale onto -1..1, and update sizes the wrapped drawable
 * between the centre and that point. onBoundsChange also calls update, and draw only delegates to
 * the wrapped drawable.
 */
package com.miui.gallery.editor.photo.widget.seekbar.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DoubleDirectionProgressDrawable extends AbsProgressDrawable {
    private float mProgress;
    private Drawable mDrawable;
    public DoubleDirectionProgressDrawable(Drawable drawable) {
        mDrawable = drawable;
    }
    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    public void update() {
        Rect rect = getBounds();
        int halfWidth = rect.width() / 2;
        // Worked case for bounds 0..200: a progress of 0.25 becomes -0.5 and the length is -50, so
        // the fill spans 50..100. A progress of 0.75 gives a fill of 100..150.
        int progressLength = (int) (halfWidth * mProgress);
        int progressLocation = rect.left + halfWidth + progressLength;
        // For a negative length the centre becomes the right edge, so the rectangle never has left
        // greater than right.
        if (progressLength < 0) {
            mDrawable.setBounds(progressLocation, rect.top, rect.left
                    + halfWidth, rect.bottom);
        } else {
            mDrawable.setBounds(rect.left + halfWidth, rect.top, progressLocation, rect.bottom);
        }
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
    public void setProgress(float progress) {
        // A scale of 0.5 maps to 0 and an empty fill, 0 maps to -1 and 1 maps to 1.
        mProgress = (progress - 0.5f) * 2f;
        update();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Recomputes the fill so it follows new layout bounds without a new progress value.
        update();
    }
}
