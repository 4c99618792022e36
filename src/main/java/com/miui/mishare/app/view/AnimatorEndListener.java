/*
 * Runs a callback when a given animator ends or is cancelled, removing itself from that animator
 * first so it is not notified for later runs.
 */
package com.miui.mishare.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

public class AnimatorEndListener extends AnimatorListenerAdapter {
    public final Runnable mOnEnd;
    public final Animator mTarget;

    public AnimatorEndListener(Animator target, Runnable onEnd) {
        mTarget = target;
        mOnEnd = onEnd;
    }

    /**
     * Construction alone registers nothing; the callback can only fire after this call.
     */
    public void attach() {
        mTarget.addListener(this);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Detaching before running the callback keeps this listener from reacting to any later
        // start of the same animator.
        mTarget.removeListener(this);
        Log.i("AnimatorEndListener", "AnimatorEndListener|onAnimationCancel");
        mOnEnd.run();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        mTarget.removeListener(this);
        Log.i("AnimatorEndListener", "AnimatorEndListener|onAnimationEnd");
        mOnEnd.run();
    }
}
