/*
 * A custom horizontal slider View that draws a background track, a progress drawable and a thumb,
 * in that order, from a progress scale kept between 0 and 1. Each drawable setter stores the
 * drawable, takes its intrinsic size, registers this view as its callback and requests layout.
 * onMeasure picks the height from the largest known part height, and onLayout works out the usable
 * horizontal span from padding. onLayout then centres the track and progress drawables vertically
 * in that span and calls updateState. updateState, also run by setProgressScale, moves the thumb
 * and passes the scale to the progress drawable.
 */
package com.miui.gallery.editor.photo.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.miui.gallery.editor.photo.widget.seekbar.drawable.AbsProgressDrawable;
import com.miui.gallery.editor.photo.widget.seekbar.drawable.ProgressDrawable;
import com.miui.gallery.editor.photo.widget.seekbar.drawable.ThumbDrawable;

public class SeekBar extends View {

    private Drawable mBackgroundDrawable;
    private AbsProgressDrawable mProgressDrawable;
    private ThumbDrawable mThumbDrawable;

    /**
     * Zero means not yet known: it comes from the background's intrinsic height or
     * setBackgroundHeight, and onMeasure replaces any non-positive value with the measured height.
     */
    private int mBackgroundHeight = 0;

    private int mProgressHeight = 0;

    private int mThumbWidth = 0;
    private int mThumbHeight = 0;

    /**
     * Computed in onLayout from the view padding plus the thumb's padding when a thumb exists; a
     * progress scale of 0 maps here and 1 maps to mAvailableAreaRight.
     */
    private int mAvailableAreaLeft; //可用区域的最左侧
    private int mAvailableAreaRight;    //可用区域的最右侧

    OnSeekBarChangeListener mOnSeekBarChangeListener;
    /**
     * Kept within 0..1 by setProgressScale and read by updateState to place the thumb.
     */
    protected float mProgressScale;

    private int mWidth;
    private int mHeight;

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getViewProgress() {
        return mProgressScale;
    }

    public ThumbDrawable getThumbDrawable() {
        return mThumbDrawable;
    }

    public int getAvailableAreaLeft() {
        return mAvailableAreaLeft;
    }

    public int getAvailableAreaRight() {
        return mAvailableAreaRight;
    }

    /**
     * A null argument is ignored and the previous background is kept; the height is re-read so the
     * next measure pass accounts for it.
     */
    public void setProgressBackgroundDrawable(Drawable progressBackgroundDrawable) {
        if (progressBackgroundDrawable != null) {
            mBackgroundDrawable = progressBackgroundDrawable;
            mBackgroundDrawable.setCallback(this);
            mBackgroundHeight = progressBackgroundDrawable.getIntrinsicHeight();
            requestLayout();
        }
    }

    /**
     * The given drawable is wrapped in a ThumbDrawable, and the size is read from the wrapper, not
     * from the argument.
     */
    public void setThumbDrawable(Drawable drawable) {
        if (drawable != null) {
            mThumbDrawable = new ThumbDrawable(drawable);
            mThumbWidth = mThumbDrawable.getIntrinsicWidth();
            mThumbHeight = mThumbDrawable.getIntrinsicHeight();
            mThumbDrawable.setCallback(this);
            requestLayout();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight = 0;
        // Tallest of the three parts; for example a 40 px thumb, 4 px track and 6 px progress give
        // 40.
        int measureHeight = Math.max(Math.max(mThumbHeight,mBackgroundHeight), mProgressHeight);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                measuredHeight = desiredHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // If all three heights are still 0, AT_MOST and UNSPECIFIED leave the view 0 px
                // tall.
                if (measureHeight > 0) measuredHeight = measureHeight;
                break;
        }
        // These assignments overwrite the fields, so a part with no height takes the measured
        // height until a setter changes it; with an EXACTLY height of 60 and no thumb, the thumb
        // becomes 60 by 60.
        if (mThumbHeight <= 0) mThumbHeight = measuredHeight;
        if (mThumbWidth <= 0) mThumbWidth = mThumbHeight;
        if (mBackgroundHeight <= 0) mBackgroundHeight = measuredHeight;
        if (mProgressHeight <= 0) mProgressHeight = measuredHeight;
        // The width is the spec size in every mode; only the height depends on the drawables.
        setMeasuredDimension(width, measuredHeight);
    }

    public void setProgressDrawable(Drawable drawable) {
        if (drawable != null) {
            // An AbsProgressDrawable is used as is so updateState can push the scale into it; any
            // other drawable is wrapped in ProgressDrawable.
            if (drawable instanceof AbsProgressDrawable) {
                mProgressDrawable = (AbsProgressDrawable) drawable;
            } else {
                mProgressDrawable = new ProgressDrawable(drawable);
            }
            mProgressDrawable.setCallback(this);
            mProgressHeight = mProgressDrawable.getIntrinsicHeight();
            requestLayout();
        }
    }

    public void setThumbWidth(int thumbWidth) {
        this.mThumbWidth = thumbWidth;
        requestLayout();
    }

    public int getThumbWidth() {
        return mThumbWidth;
    }

    public int getThumbHeight() {
        return mThumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.mThumbHeight = thumbHeight;
        requestLayout();
    }

    public int getBackgroundHeight() {
        return mBackgroundHeight;
    }

    public float getProgressScale() {
        return mProgressScale;
    }

    public void setBackgroundHeight(int backgroundHeight) {
        this.mBackgroundHeight = backgroundHeight;
        requestLayout();
    }

    public int getProgressHeight() {
        return mProgressHeight;
    }

    public void setProgressHeight(int progressHeight) {
        this.mProgressHeight = progressHeight;
        requestLayout();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;
        // The thumb's own padding narrows the usable span so the thumb can reach both ends;
        // without a thumb only the view padding is taken off.
        if (mThumbDrawable != null) {
            mThumbDrawable.setSize(mThumbWidth, mThumbHeight);
            mAvailableAreaLeft = mThumbDrawable.getPaddingLeft() + getPaddingLeft();
            mAvailableAreaRight = mWidth - mThumbDrawable.getPaddingRight() - getPaddingRight();
            mThumbDrawable.setDrawingArea(mAvailableAreaLeft, mAvailableAreaRight);
        } else {
            mAvailableAreaLeft = getPaddingLeft();
            mAvailableAreaRight = mWidth - getPaddingRight();
        }
        if (mBackgroundDrawable != null) {
            // Centred with integer division: with mHeight 61 and a 4 px track, top is 57/2 = 28
            // and bottom is 61 - 28 = 33, so an odd leftover adds one pixel at the bottom.
            mBackgroundDrawable.setBounds(mAvailableAreaLeft, (mHeight - mBackgroundHeight) / 2, mAvailableAreaRight, mHeight - (mHeight - mBackgroundHeight) / 2);
        }
        if (mProgressDrawable != null) {
            mProgressDrawable.setBounds(mAvailableAreaLeft, (mHeight - mProgressHeight) / 2, mAvailableAreaRight, mHeight - (mHeight - mProgressHeight) / 2);
        }
        // Run after the bounds are set, so the thumb position uses the new span.
        updateState();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        // The callbacks set in the setters route here; the view repaints only for its own three
        // drawables.
        if (drawable != null && (drawable.equals(mThumbDrawable) || drawable.equals(mBackgroundDrawable) || drawable.equals(mProgressDrawable))) {
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mThumbDrawable != null) {
            // Only the thumb follows the view's drawable state, such as pressed; the track and
            // progress drawables do not.
            mThumbDrawable.setState(getDrawableState());
        }

    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mThumbDrawable != null) {
            mThumbDrawable.jumpToCurrentState();
        }
    }

    /**
     * Clamps before updating: 1.3 becomes 1 and -0.2 becomes 0.
     */
    protected void setProgressScale(float progress, boolean fromUser) {
        mProgressScale = progress;
        if (mProgressScale > 1)
            mProgressScale = 1;
        if (mProgressScale < 0)
            mProgressScale = 0;
        updateState();
    }

    public void setProgressScale(float progress) {
        setProgressScale(progress, false);
    }

    private int mLeftThumbPosition;

    private void updateState() {
        int availableWidth = getAvailableWidth();
        // Rounds to the nearest pixel: a 200 px span, scale 0.25 and left edge 20 give 50 + 20 +
        // 0.5 = 70.5, which becomes 70.
        mLeftThumbPosition = (int) ((float) availableWidth * mProgressScale + mAvailableAreaLeft + 0.5f);
        if (mThumbDrawable != null)
            mThumbDrawable.moveTo(mLeftThumbPosition, mHeight / 2);
        if (mProgressDrawable != null)
            mProgressDrawable.setProgress(mProgressScale);
    }

    /**
     * Before the first layout both edges are 0, so this returns 0 and the thumb is placed at x 0.
     */
    public int getAvailableWidth() {
        return mAvailableAreaRight - mAvailableAreaLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order sets the stacking: the track first, the progress over it, then the thumb on
        // top.
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.draw(canvas);
        }
        if (mProgressDrawable != null) {
            mProgressDrawable.draw(canvas);
        }
        if (mThumbDrawable != null) {
            mThumbDrawable.draw(canvas);
        }
    }

    /**
     * Callbacks for progress changes, with an int progress rather than the float scale, and for
     * the start and end of touch tracking.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
