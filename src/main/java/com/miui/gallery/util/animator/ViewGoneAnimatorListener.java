package com.miui.gallery.util.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides its view (GONE) once a fade-out animation ends. Written from its callers (VideoPlayManager, whose
 * screenshot fade passes no view and does its own work at the end).
 */
public class ViewGoneAnimatorListener extends AnimatorListenerAdapter {
    private final View mView;

    public ViewGoneAnimatorListener(View view) {
        mView = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }
}
