/*
 * Switches a GLView between normal and expanded top and bottom paddings in response to scroll
 * positions, animating the change with a 300 ms PaddingsAnimation. setBound fixes the
 * normal-to-expanded rectangles and should come before any animation, and startAnimation passes
 * !mExpand to the animation's inverse. Callers call prepare and then feed positions to scroll; two
 * consecutive moves beyond the slop in one direction request expansion or collapse. If the
 * requested state changes while an animation runs, onAnimationEnd starts another run toward it.
 */
package com.miui.gallery.anim;

import android.graphics.Rect;

import com.miui.gallery.ui.GLView;

public class VerticalExpander implements Animation.AnimationListener {
    /**
     * Its from rectangle holds the normal paddings and its to rectangle the expanded ones, both
     * filled by setBound.
     */
    private PaddingsAnimation mAniamtion;

    private GLView mView;

    private boolean mEnabled;

    /**
     * The state most recently requested through setExpand.
     */
    private boolean mExpand;

    /**
     * The state the current or last animation run heads toward; it differs from mExpand when
     * setExpand is called mid-animation.
     */
    private boolean mTarget = true;

    private Animation.AnimationListener mListener;

    private int mPaddingTopExpand;
    private int mPaddingTopNormal;
    private int mPaddingBottomExpand;
    private int mPaddingBottomNormal;

    /**
     * IDLE only tracks positions, PREPARE makes the next scroll record a baseline, and START
     * counts moves.
     */
    private int mState = IDLE;
    private static final int IDLE = 0;
    private static final int PREPARE = 1;
    private static final int START = 2;

    private int mLastPostion;
    private final int mTouchSlop;
    /**
     * Signed run length: positive for moves to larger positions, negative for smaller ones, reset
     * to zero when the direction reverses.
     */
    private int mSameDirectScrollCount;
    private final int THRESHOLD_SAME_DIRECT_SCROLL = 2;

    public VerticalExpander(GLView view, int touchSlop) {
        mView = view;
        mAniamtion = new PaddingsAnimation(view);
        mAniamtion.addAnimationListener(this);
        mAniamtion.setDuration(300);
        // Half the given slop, so a touchSlop of 8 counts any move larger than 4.
        mTouchSlop = touchSlop / 2;
    }

    public void setListener(Animation.AnimationListener listener) {
        mListener = listener;
    }

    public int getExpandHeight() {
        return mPaddingTopExpand + mPaddingBottomExpand;
    }

    public void setBound(int top1, int top2, int bottom1, int bottom2) {
        mPaddingTopExpand = top1;
        mPaddingTopNormal = top2;
        mPaddingBottomExpand = bottom1;
        mPaddingBottomNormal = bottom2;
        Rect paddings = mView.getPaddings();
        mAniamtion.setPaddings(
                new Rect(paddings.left, top2, paddings.right, bottom2),
                new Rect(paddings.left, top1, paddings.right, bottom1));
    }

    public void setEnabled(boolean enable) {
        mEnabled = enable;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isAnimating() {
        return mAniamtion.isActive();
    }

    /**
     * Returns true only if a run started; while one is active only mExpand changes, and
     * onAnimationEnd follows it up.
     */
    public boolean setExpand(boolean expand) {
        if (expand == mExpand) {
            return false;
        } else {
            mExpand = expand;
            if (!mAniamtion.isActive()) {
                startAnimation();
                return true;
            }
        }
        return false;
    }


    public boolean isExpand() {
        return mExpand;
    }

    public void prepare() {
        mState = PREPARE;
    }

    /**
     * Ignored while disabled, although setExpand still works. Because the count is not reset after
     * reaching the threshold, later calls keep returning true while moves continue the same way.
     */
    public boolean scroll(int newPosition) {
        if (!mEnabled) {
            return false;
        }
        int lastPosition = mLastPostion;
        switch (mState) {
            case PREPARE:
                mState = START;
                mLastPostion = newPosition;
                break;
            case START:
                // Count consecutive moves beyond the slop in the same direction
                int discrepancy = newPosition - lastPosition;
                // Moves within the slop leave mLastPostion alone, so small steps add up against
                // the old baseline: with slop 4, positions 0, 5, 11 give counts 1 and 2 and
                // trigger expansion.
                if (discrepancy > mTouchSlop) {
                    if (mSameDirectScrollCount < 0) {
                        mSameDirectScrollCount = 0;
                    }
                    mSameDirectScrollCount ++;
                    mLastPostion = newPosition;
                } else if (discrepancy < -mTouchSlop) {
                    if (mSameDirectScrollCount > 0) {
                        mSameDirectScrollCount = 0;
                    }
                    mSameDirectScrollCount --;
                    mLastPostion = newPosition;
                }

                if (mSameDirectScrollCount >= THRESHOLD_SAME_DIRECT_SCROLL) {
                    setExpand(true);
                    return true;
                } else if (mSameDirectScrollCount <= -THRESHOLD_SAME_DIRECT_SCROLL) {
                    setExpand(false);
                    return true;
                }
                break;
            default:
                mLastPostion = newPosition;
                break;
        }
        return false;
    }

    /**
     * While animating, subtracts the current paddings and the target state's paddings; with a
     * limit of 1000, current top plus bottom of 60 and expanded paddings of 40 + 40, the result is
     * 860.
     */
    public int computScrollLimit(int pendingLimit) {
        if (isAnimating()) {
            Rect paddings = mView.getPaddings();
            pendingLimit -= (paddings.top + paddings.bottom);
            if (mTarget) {
                pendingLimit -= (mPaddingBottomExpand + mPaddingTopExpand);
            } else {
                pendingLimit -= (mPaddingBottomNormal + mPaddingTopNormal);
            }
        }
        return pendingLimit;
    }

    private void startAnimation() {
        // Records which state this run heads toward so onAnimationEnd can detect a newer request.
        mTarget = mExpand;
        mAniamtion.inverse(!mExpand);
        mView.startAnimation(mAniamtion);
    }

    @Override
    public void onAnimationCancel(Animation animation) {
        if (mListener != null) {
            mListener.onAnimationCancel(animation);
        }
        Rect paddings = mView.getPaddings();
        if (mExpand) {
            mView.setPaddings(paddings.left, mPaddingTopExpand, paddings.right,
                    mPaddingBottomExpand);
        } else {
            mView.setPaddings(paddings.left, mPaddingTopNormal, paddings.right,
                    mPaddingBottomNormal);
        }
        mView.invalidate();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mListener != null) {
            mListener.onAnimationEnd(animation);
        }
        if (mTarget != mExpand) {
            startAnimation();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (mListener != null) {
            mListener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationUpdate(Animation animation, float value) {
        if (mListener != null) {
            mListener.onAnimationUpdate(animation, value);
        }
    }
}
