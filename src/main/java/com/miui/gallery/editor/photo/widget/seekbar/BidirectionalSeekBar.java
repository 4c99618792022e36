/*
 * A seek bar whose position starts at the centre and can be dragged to either side, keeping an
 * integer progress from 0 to mMax alongside the inherited fractional scale. onTouchEvent starts a
 * drag only when the finger went down near the thumb and then moved past the touch slop. From then
 * on, trackTouchEvent turns each horizontal move into a scale change measured from the last
 * accepted x. With stickiness on, the centre acts as a detent. Each scale change made through the
 * two-argument setter is reported to the listener with the stored integer progress.
 */
package com.miui.gallery.editor.photo.widget.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.miui.gallery.editor.photo.widget.seekbar.drawable.DoubleDirectionProgressDrawable;

/**
 * 以中点为起点双向拖动的SeekBar类
 */

public class BidirectionalSeekBar extends SeekBar {


    private static final int DRAG_STATE_NONE = -1;
    private static final int DRAG_STATE_DRAGING = 0;


    private int mMax = 100;
    private int mProgress = 0;

    /**
     * Holds DRAG_STATE_NONE or DRAG_STATE_DRAGING; the progress only moves while it is DRAGING.
     */
    private int mDragState = -1;

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_DOWN = 1;
    private static final int TOUCH_STATE_MOVE = 2;

    private int mTouchState = TOUCH_STATE_NONE;

    private float mTouchDownX;
    private float mTouchMoveX = 0;
    private int mScaledTouchSlop;

    private boolean mEnableSticky = true;

    /**
     * Distance in pixels a drag must exceed to leave the centre, and also the band around the
     * centre that snaps back to it; init sets it to the touch slop.
     */
    private int mStickyLength = 0;

    /**
     * X of the last move that was applied to the scale; moves are measured from here, not from the
     * touch-down point.
     */
    private float lastTouchLocationX = 0;

    public BidirectionalSeekBar(Context context) {
        super(context);
        init();
    }


    public BidirectionalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BidirectionalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public void setEnableSticky(boolean enable) {
        this.mEnableSticky = enable;
    }


    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        this.mMax = max;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Clamps into the range 0 to mMax and derives the scale from the result: with mMax 100, 150
     * stores 100 and gives scale 1.0. A max of 0 gives scale 0 instead of dividing by zero.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            mProgress = 0;
        } else if (progress > mMax) {
            mProgress = mMax;
        } else {
            mProgress = progress;
        }
        setProgressScale(mMax == 0 ? 0 : (float) mProgress / mMax, false);
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mScaledTouchSlop = configuration.getScaledTouchSlop();
        mStickyLength = mScaledTouchSlop;
        setProgressScale(0.5F);
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        // Each progress drawable is wrapped before it reaches the superclass, so callers pass the
        // plain drawable.
        super.setProgressDrawable(new DoubleDirectionProgressDrawable(drawable));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mDragState = DRAG_STATE_NONE;
                mTouchState = TOUCH_STATE_DOWN;
                mTouchMoveX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mTouchState = TOUCH_STATE_MOVE;
                if (mDragState == DRAG_STATE_NONE) {
                    mTouchMoveX = event.getX() - mTouchDownX;
                    if (Math.abs(mTouchMoveX) > mScaledTouchSlop) {
                        // Only a touch that began near the thumb becomes a drag; otherwise the
                        // gesture changes nothing but is still consumed.
                        if (isTouchedOnThumb((int) mTouchDownX)) {
                            mDragState = DRAG_STATE_DRAGING;
                            // Taking the start x here, rather than the down x, keeps the slop
                            // distance from making the thumb jump.
                            lastTouchLocationX = event.getX();
                        }

                        if (mDragState != DRAG_STATE_NONE) {
                            // The pressed state and the listener's start callback happen once per
                            // gesture, on the move that crosses the slop.
                            onStartTrackingTouch();
                        }
                    }
                } else {
                    trackTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_NONE;
                if (mDragState != DRAG_STATE_NONE) {
                    // Applies the final move before ending the drag; the cancel branch skips this
                    // and keeps the last tracked position.
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    mDragState = DRAG_STATE_NONE;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_NONE;
                if (mDragState != DRAG_STATE_NONE) {
                    onStopTrackingTouch();
                    mDragState = DRAG_STATE_NONE;
                }
                break;
        }
        return true;
    }

    private void onStopTrackingTouch() {
        setPressed(false);
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    private void onStartTrackingTouch() {
        setPressed(true);
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    protected boolean isTouchedOnThumb(int location) {
        int distanceX = Math.abs(getThumbDrawable().getLocationX() - location);
        // The hit test uses x only: it accepts positions within half the thumb width plus the
        // slop. For example, width 40 and slop 16 accept anything under 36 pixels away.
        return distanceX < getThumbWidth() / 2 + mScaledTouchSlop;
    }

    private void trackTouchEvent(MotionEvent event) {
        final float touchLocationX = event.getX();
        float moveDistance = touchLocationX - lastTouchLocationX;
        float availableAreaWidth = getAvailableWidth();
        float stickyScale = mStickyLength / availableAreaWidth;
        float moveScale = moveDistance / availableAreaWidth;
        float targetProgressScale = mProgressScale;
        if (mEnableSticky) {
            // At the centre the scale stays put until the move from the last accepted x exceeds
            // the sticky width, and lastTouchLocationX is not advanced meanwhile, so small moves
            // add up. With a 1000-pixel width and sticky length 16, stickyScale is 0.016: a
            // 10-pixel move keeps 0.5, and a 20-pixel move gives 0.52.
            if (Math.abs(mProgressScale - 0.5F) <= Float.MIN_NORMAL) {
                if (Math.abs(moveScale) > stickyScale) {
                    targetProgressScale = mProgressScale + moveScale;
                    lastTouchLocationX = event.getX();
                }
            } else {
                targetProgressScale = mProgressScale + moveScale;
                // Landing within stickyScale of the centre snaps to exactly 0.5, so the next move
                // goes through the detent branch above.
                if (Math.abs(targetProgressScale - 0.5) < stickyScale) {
                    targetProgressScale = 0.5F;
                }
                lastTouchLocationX = event.getX();
            }
        } else {
            targetProgressScale = mProgressScale + moveScale;
            lastTouchLocationX = event.getX();
        }

        if (targetProgressScale < 0) {
            targetProgressScale = 0;
        } else if (targetProgressScale > 1) {
            targetProgressScale = 1;
        }
        // Progress is stored before setProgressScale so the listener sees the new value; for
        // example, scale 0.374 with mMax 100 gives 37 after truncation.
        mProgress = (int) (targetProgressScale * mMax);
        setProgressScale(targetProgressScale, true);
    }

    @Override
    public void setProgressScale(float scale, boolean fromUser) {
        super.setProgressScale(scale, fromUser);
        if (mOnSeekBarChangeListener != null) {
            // Reports mProgress as last stored, not recomputed from the scale; setProgress and
            // trackTouchEvent update it before calling here.
            mOnSeekBarChangeListener.onProgressChanged(this, mProgress, fromUser);
        }
    }
}
