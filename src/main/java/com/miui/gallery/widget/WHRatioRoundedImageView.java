/*
 * Draws an image view clipped to a rounded rectangle with a fixed corner radius, optionally
 * outlined by a stroke of the same shape. The clip path is built in onSizeChanged, so until the
 * first size change draw paints without clip or outline. Each draw saves the canvas, clips, drops
 * a recycled bitmap, draws the image, strokes the border, then restores.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class WHRatioRoundedImageView extends WHRatioImageView {
    public final int mRadius;
    public RectF mRectF;
    public Path mPath;
    public Paint mPaint;

    public WHRatioRoundedImageView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WHRatioRoundedImageView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRadius = RoundedViewHelper.obtainRoundedCornerRadius(context, attrs);
        mRectF = new RectF();
        // The stroke paint exists only for a positive width; otherwise mPaint stays null and draw
        // skips the border.
        if (mStrokeWidth > 0) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mStrokeColor);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // A fresh Path each time, because addRoundRect appends a contour and reuse would keep the
        // old sizes' shapes.
        mPath = new Path();
        mRectF.set(0, 0, width, height);
        mPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Restoring to this count afterwards lifts the clip so it does not affect later drawing.
        int saveCount = canvas.save();

        if (mPath != null) {
            canvas.clipPath(mPath);
        }

        // Must run before super.draw, since drawing a recycled bitmap throws.
        checkAndSetBitmap();

        super.draw(canvas);

        if (mPath != null && mPaint != null) {
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        }

        canvas.restoreToCount(saveCount);
    }

    // Drops a recycled bitmap so drawing does not fail on it.
    public void checkAndSetBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                setImageBitmap(null);
            }
        }
    }

    public int getRadius() {
        return mRadius;
    }
}
