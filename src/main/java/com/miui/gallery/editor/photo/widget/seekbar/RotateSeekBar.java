/*
 * An angle-adjusting seek bar: a line drawable with an indicator image is the progress track, the
 * scale starts at 0.5, and horizontal drags anywhere on the bar move it. onTouchEvent starts a
 * drag once the finger has moved past the touch slop from where it went down. trackTouchEvent then
 * adds each later move, as a fraction of the available width, to the scale. Listeners get start
 * and stop callbacks and, on each tracked move, the scale mapped to a whole angle from -45 to 45.
 */
package com.miui.gallery.editor.photo.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.widget.seekbar.drawable.LineDrawable;

/**
 * 角度调节器
 */

public class RotateSeekBar extends SeekBar {


    private static final int DRAG_STATE_NONE = -1;
    private static final int DRAG_STATE_DRAGING = 0;
    private float lastTouchLocationX;
    private int mDragState = -1;
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_DOWN = 1;
    private static final int TOUCH_STATE_MOVE = 2;

    private int mTouchState = TOUCH_STATE_NONE;

    private float mTouchDownX;
    private float mTouchMoveX = 0;
    private int mScaledTouchSlop;

    public RotateSeekBar(Context context) {
        super(context);
        init();
    }

    public RotateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LineDrawable lineDrawable = new LineDrawable();
        // Gives the line drawable its indicator image before it becomes the progress drawable.
        lineDrawable.setIndicatorDrawable(getResources().getDrawable(R.drawable.angle_seekbar_indicator));
        setProgressDrawable(lineDrawable);
        // Starting at the middle corresponds to an angle of 0.
        setProgressScale(0.5f);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mScaledTouchSlop = configuration.getScaledTouchSlop();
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
                    // There is no thumb hit test here: any horizontal move past the slop begins a
                    // drag.
                    if (Math.abs(mTouchMoveX) > mScaledTouchSlop) {
                        mDragState = DRAG_STATE_DRAGING;
                        // Measuring from this point keeps the slop distance out of the angle.
                        lastTouchLocationX = event.getX();
                        onStartTrackingTouch();
                    }
                } else {
                    trackTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_NONE;
                if (mDragState != DRAG_STATE_NONE) {
                    // Up applies the last move; cancel only ends the drag.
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
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    private void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }


    private void trackTouchEvent(MotionEvent event) {
        final float touchLocationX = event.getX();
        float moveDistance = touchLocationX - lastTouchLocationX;
        float availableAreaWidth = getAvailableWidth();
        // The move becomes a fraction of the width: a 50-pixel move on a 500-pixel width adds 0.1,
        // about 9 degrees.
        float moveScale = moveDistance / availableAreaWidth;
        float targetProgressScale = mProgressScale + moveScale;
        lastTouchLocationX = event.getX();

        // Clamping the scale to 0 through 1 keeps the reported angle from -45 to 45.
        if (targetProgressScale < 0) {
            targetProgressScale = 0;
        } else if (targetProgressScale > 1) {
            targetProgressScale = 1;
        }

        setProgressScale(targetProgressScale, true);
        // 进度映射为 -45° 到 45° 的角度
        if (mOnSeekBarChangeListener != null) {
            // The int cast truncates toward zero: scale 0.25 gives -22.5 and reports -22.
            mOnSeekBarChangeListener.onProgressChanged(this, (int) (-45 + 90 * targetProgressScale), true);
        }
        invalidate();
    }
}
