package com.miui.gallery.util.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small view animations of the video screens: fades, scales and the press feedback of buttons.
 */
public class AnimatorFactory {
    private static final float PRESS_SCALE = 0.9f;
    private static final long PRESS_DURATION = 100;

    /** Shrinks the view while it is pressed and restores it on release; clicks still reach it. */
    @SuppressLint("ClickableViewAccessibility")
    public static void setViewPressAnimator(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(PRESS_SCALE).scaleY(PRESS_SCALE).setDuration(PRESS_DURATION).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    /** Shows the view and fades it in from transparent. */
    public static Animator animateAlphaIn(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    /** Fades the view out from its current alpha. */
    public static Animator animateAlphaOut(View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    /** Scales the view from {@code from} to {@code to} on both axes. */
    public static Animator animateScaleFromTo(View view, float from, float to, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to));
        set.setDuration(duration);
        set.start();
        return set;
    }

    /** Scales the view from its current scale to {@code to} on both axes. */
    public static Animator animateScale(View view, float to, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(), to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(), to));
        set.setDuration(duration);
        set.start();
        return set;
    }
}
