/*
 * Keeps the wrapped drawable centred on a point. moveTo clamps x into the drawing area when that
 * area is non-empty, then updateBounds places this drawable's bounds and the wrapped drawable's
 * bounds around the point. setSize changes the size used for placement and padding, while
 * getIntrinsicWidth and getIntrinsicHeight still report the wrapped drawable's own size. State,
 * alpha and colour filter are passed through to the wrapped drawable.
 */
package com.miui.gallery.editor.photo.widget.seekbar.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * The seek bar's thumb: the wrapped drawable at its size, centred on the point that moveTo gives,
 * its centre kept inside the drawing area. Half its width is the padding that the bar leaves at
 * each end, so the thumb stays whole at 0 and at 1.
 */
public class ThumbDrawable extends Drawable {
    private final Drawable mDrawable;
    private int mWidth;
    private int mHeight;
    private int mLeft;
    private int mRight;
    private int mLocationX;
    private int mLocationY;

    public ThumbDrawable(Drawable drawable) {
        mDrawable = drawable;
        mWidth = drawable.getIntrinsicWidth();
        mHeight = drawable.getIntrinsicHeight();
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        updateBounds();
    }

    public int getPaddingLeft() {
        // For an odd width the extra pixel goes to the right: width 25 gives 12 on the left and 13
        // on the right.
        return mWidth / 2;
    }

    public int getPaddingRight() {
        return mWidth - mWidth / 2;
    }

    public void setDrawingArea(int left, int right) {
        mLeft = left;
        mRight = right;
    }

    public void moveTo(int x, int y) {
        // Clamps only when right is greater than left; while the area is unset (both 0) x is used
        // as given. Example: with area 12 to 388, x 400 becomes 388.
        mLocationX = mRight > mLeft ? Math.max(mLeft, Math.min(mRight, x)) : x;
        mLocationY = y;
        updateBounds();
        invalidateSelf();
    }

    public int getLocationX() {
        return mLocationX;
    }

    public void setColor(int color) {
        // SRC_IN keeps the wrapped drawable's alpha shape and replaces its colours with the given
        // one.
        mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidateSelf();
    }

    private void updateBounds() {
        // Uses integer halves: width 25 at x 100 gives left 88 and right 113.
        int left = mLocationX - mWidth / 2;
        int top = mLocationY - mHeight / 2;
        setBounds(left, top, left + mWidth, top + mHeight);
        mDrawable.setBounds(left, top, left + mWidth, top + mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return mDrawable.setState(state);
    }

    @Override
    public void jumpToCurrentState() {
        mDrawable.jumpToCurrentState();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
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
}
