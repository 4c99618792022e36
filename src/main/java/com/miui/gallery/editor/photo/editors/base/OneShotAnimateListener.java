/*
 * Animator listener that removes itself when the animation ends or is cancelled, so it reacts to a
 * single run only. Subclasses overriding those two callbacks must call super to keep that
 * behaviour.
 */
package com.miui.gallery.editor.photo.editors.base;

import android.animation.Animator;

public abstract class OneShotAnimateListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animation.removeListener(this);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        animation.removeListener(this);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
