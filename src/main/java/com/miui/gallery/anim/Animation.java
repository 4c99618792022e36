/*
 * Drives a time-based animation frame by frame, encoding its whole state in mStartTime. start()
 * only marks it pending; the first calculate() or setStartTime() call then records that frame's
 * time as the start and notifies listeners. Each calculate() turns elapsed time into a progress
 * between 0 and 1 and optionally reshapes it with the interpolator. It then passes the progress to
 * the subclass's onCalculate and to every listener. When elapsed time reaches the duration, the
 * animation goes inactive and fires onAnimationEnd; forceStop() goes inactive and fires
 * onAnimationCancel instead.
 */
package com.miui.gallery.anim;

import android.view.animation.Interpolator;

import com.google.android.collect.Lists;
import com.miui.gallery.common.Utils;

import java.util.List;

public abstract class Animation {
    private int mDuration;
    private Interpolator mInterpolator;
    // mStartTime is
    // -1, if we need to start in the next frame
    // -2, if we are not active now
    // others for the start time of last frame
    private long mStartTime = -2;
    private boolean mInverse = false;
    private List<AnimationListener> mListeners;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void start() {
        mStartTime = -1;
    }

    /**
     * Only takes effect while the animation is pending after start(), so a running or inactive
     * animation keeps its start time and no second start event is fired.
     */
    public void setStartTime(long time) {
        if (mStartTime == -1) {
            mStartTime = time;
            onAnimationStart();
        }
    }

    public boolean isActive() {
        return mStartTime != -2;
    }

    public long getDuration() {
        return mDuration;
    }

    public void forceStop() {
        mStartTime = -2;
        onAnimationCancel();
    }

    /**
     * Returns whether another frame is needed. For example, with duration 300 and start 1000, a
     * call at 1150 gives x = 150 and progress 0.5 and returns true. A call at 1300 gives x = 300,
     * reports progress 1, fires onAnimationEnd and returns false.
     */
    public boolean calculate(long currentTime) {
        if (mStartTime == -2) return false;
        if (mStartTime == -1) {
            mStartTime = currentTime;
            onAnimationStart();
        }
        int x = (int) (currentTime - mStartTime);
        // The clamp keeps the raw progress within 0 to 1 before interpolation, so a late frame
        // still reports exactly the final value.
        float progress = Utils.clamp((float) x / mDuration, 0f, 1f);
        if (mInterpolator != null) {
            progress = mInterpolator.getInterpolation(progress);
        }
        onAnimationUpdate(progress);
        // The final update is delivered before onAnimationEnd, so listeners see the last progress
        // value first.
        if (x >= mDuration) {
            mStartTime = -2;
            onAnimationEnd();
        }
        return mStartTime != -2;
    }

    protected void onAnimationStart() {
        if (mListeners != null) {
            for (AnimationListener listener : mListeners) {
                listener.onAnimationStart(this);
            }
        }
    }

    protected void onAnimationUpdate(float progress) {
        // Inversion is applied after interpolation, so both onCalculate and the listeners receive
        // the same flipped value.
        if (mInverse) progress = 1f - progress;
        onCalculate(progress);
        if (mListeners == null) return;
        for (AnimationListener listener : mListeners) {
            listener.onAnimationUpdate(this, progress);
        }
    }

    protected abstract void onCalculate(float progress);

    protected void onAnimationEnd() {
        if (mListeners != null) {
            for (AnimationListener listener : mListeners) {
                listener.onAnimationEnd(this);
            }
        }
    }

    protected void onAnimationCancel() {
        if (mListeners != null) {
            for (AnimationListener listener : mListeners) {
                listener.onAnimationCancel(this);
            }
        }
    }

    /**
     * The list is created on the first registration; until then every notify method skips its
     * loop.
     */
    public void addAnimationListener(AnimationListener listener) {
        if (mListeners == null) {
            mListeners = Lists.newArrayList();
        }
        mListeners.add(listener);
    }

    public static interface AnimationListener {
        public void onAnimationStart(Animation animation);

        public void onAnimationUpdate(Animation animation, float value);

        public void onAnimationEnd(Animation animation);

        public void onAnimationCancel(Animation animation);
    }

}
