/*
 * Turns vertical drags into show and hide triggers. A downward move past half the touch slop
 * starts the appear collector, and an upward move past it starts the disappear collector.
 * mLastAnimationState stops the same direction from firing twice in a row. Each trigger moves the
 * reference point to the current finger position.
 */
package com.miui.gallery.anim;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.miui.gallery.app.AndroidContext;

public class ScrollAnimationManager {
    private boolean mEnabled = true;
    private float mStartY, mMoveY, mDeltaY;

    public static final int DO_APPEAR = 1;
    public static final int DO_DISAPPEAR = 2;
    /**
     * Starts as DO_APPEAR, so a downward drag does nothing until a disappear has fired.
     */
    private int mLastAnimationState = DO_APPEAR;

    private AnimationCollector mAnimationAppear;
    private AnimationCollector mAnimationDisappear;

    public int getLastAnimationState() {
        return mLastAnimationState;
    }

    public void setLastAnimationState(int state) {
        mLastAnimationState = state;
    }

    public void enableAnimator(boolean isEnabled) {
        mEnabled = isEnabled;
    }

    public boolean onTouchEvent(MotionEvent me) {
        // When disabled the event is not consumed; otherwise every action returns true.
        if (!mEnabled) return false;
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = me.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveY = me.getY();
                // Example: with delta 8, a down at y=100 and a move to 109 give 9 > 8, so appear
                // fires if the last state was disappear.
                if ((mMoveY - mStartY > mDeltaY) && (mLastAnimationState != DO_APPEAR)) {
                    doAppearAnimation();
                    mLastAnimationState = DO_APPEAR;
                    mStartY = mMoveY;
                } else if ((mStartY - mMoveY > mDeltaY) && (mLastAnimationState != DO_DISAPPEAR)) {
                    doDisappearAnimation();
                    mLastAnimationState = DO_DISAPPEAR;
                    mStartY = mMoveY;
                }
                break;
        }
        return true;
    }

    public ScrollAnimationManager() {
        ViewConfiguration vc = ViewConfiguration.get(AndroidContext.sGetAndroidContext());
        // Integer division, so a slop of 15 gives 7.
        final int touchHalfSlop = vc.getScaledTouchSlop() / 2;
        mDeltaY = touchHalfSlop;
    }

    public void setScrollAnimation(AnimationCollector appear, AnimationCollector disappear) {
        mAnimationAppear = appear;
        mAnimationDisappear = disappear;
    }

    private void doAppearAnimation() {
        if (mAnimationAppear != null) {
            mAnimationAppear.start();
        }
    }

    private void doDisappearAnimation() {
        if (mAnimationDisappear != null) {
            mAnimationDisappear.start();
        }
    }
}
