/*
 * Shows a view as a short-lived toast with Folme scale-and-fade animations and hides it again.
 * showToast animates the view in from 75% scale and zero alpha to full size, then posts a hide on
 * deleteHandler to run after 3000 ms. hideToast either sets the view to GONE at once or animates
 * it back down, and both paths first drop any pending posts on the handler. Both animation methods
 * clear and refill the same shared config and state objects, so each call replaces the previous
 * call's settings. release clears that shared state and any pending posts.
 */
package com.miui.gallery.ui;

import android.os.Handler;
import android.view.View;

import com.miui.gallery.util.logger.DefaultLogger;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

public class BackSubscreenToastHelper {

    public AnimConfig animConfig = new AnimConfig();
    public AnimState endState = new AnimState();
    public AnimState startState = new AnimState();

    public final Handler deleteHandler = new Handler();

    public void showToast(View mMessageLayout) {
        if (mMessageLayout == null) {
            return;
        }

        // A visible layout returns early, so repeated calls neither restart the animation nor
        // queue extra delayed hides.
        if (mMessageLayout.getVisibility() == View.VISIBLE) {
            // already showing, do nothing
            return;
        }

        DefaultLogger.d("BackSubscreenToastHelper","Current dataItem is processing , cancel delete task");

        animateAppearance(mMessageLayout);

        // The auto-hide uses the animated path; the runnable holds the view until it fires or a
        // removeCallbacksAndMessages call drops it.
        deleteHandler.postDelayed(() -> hideToast(mMessageLayout,false),3000);
    }

    public void hideToast(View mMessageLayout, boolean immediately) {
        if (mMessageLayout == null) {
            return;
        }

        if (mMessageLayout.getVisibility() != View.VISIBLE) {
            // already hiding, do nothing
            return;
        }

        if (immediately) {
            mMessageLayout.clearAnimation();
            mMessageLayout.setVisibility(View.GONE);
            deleteHandler.removeCallbacksAndMessages(null);
        } else {
            // Cancelling first stops the queued 3000 ms hide from starting a second disappearance
            // after this one.
            deleteHandler.removeCallbacksAndMessages(null);
            animateDisappearance(mMessageLayout);
        }

    }

    public final void animateAppearance(View backSubscreenToastLayout) {
        animConfig.clear();
        endState.clear();
        startState.clear();
        // The ALPHA override gives the fade its own 200 ms sine-out curve, while scale follows the
        // general ease.
        animConfig.setEase(EaseManager.getStyle(-2, new float[] {0.7f, 0.35f}));
        animConfig.setSpecial(ViewProperty.ALPHA, FolmeEase.sinOut(200L));

        endState.add(ViewProperty.SCALE_X, 1f);
        endState.add(ViewProperty.SCALE_Y, 1f);
        endState.add(ViewProperty.AUTO_ALPHA, 1f);

        startState.add(ViewProperty.SCALE_X, 0.75f);
        startState.add(ViewProperty.SCALE_Y, 0.75f);
        startState.add(ViewProperty.AUTO_ALPHA, 0f);

        // setTo jumps to startState instantly and to() then animates toward endState, so each show
        // starts at 75% scale and transparent whatever the view's current values.
        Folme.useAt(backSubscreenToastLayout).state().setTo(startState).to(endState, animConfig);
    }

    public final void animateDisappearance(View backSubscreenToastLayout) {
        animConfig.clear();
        endState.clear();
        startState.clear();
        animConfig.setEase(EaseManager.getStyle(-2, new float[] {0.7f, 0.35f}));
        // The fade-out takes 150 ms, shorter than the 200 ms fade-in.
        animConfig.setSpecial(ViewProperty.ALPHA, FolmeEase.sinOut(150L));

        endState.add(ViewProperty.SCALE_X, 0.75f);
        endState.add(ViewProperty.SCALE_Y, 0.75f);
        endState.add(ViewProperty.AUTO_ALPHA, 0f);

        startState.add(ViewProperty.SCALE_X, 1f);
        startState.add(ViewProperty.SCALE_Y, 1f);
        startState.add(ViewProperty.AUTO_ALPHA, 1f);

        Folme.useAt(backSubscreenToastLayout).state().setTo(startState).to(endState,  animConfig);
    }

    public void release() {
        animConfig.clear();
        endState.clear();
        startState.clear();
        deleteHandler.removeCallbacksAndMessages(null);
    }
}
