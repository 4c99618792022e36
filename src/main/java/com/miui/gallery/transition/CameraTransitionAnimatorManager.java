/*
 * Holds the camera's transition animation settings as process-wide static state.
 * prepareCameraParam reads the animation flag, the duration and an interpolator name from a
 * Bundle, falling back to defaults when any is missing. createTransition later builds an int
 * ValueAnimator from whatever values are current. Because the fields are static, each
 * prepareCameraParam call overwrites the previous settings. If prepare was never called,
 * createTransition uses 300 ms and cubic ease-in-out.
 */
package com.miui.gallery.transition;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.miui.gallery.util.logger.DefaultLogger;

import miuix.view.animation.CubicEaseInOutInterpolator;
import miuix.view.animation.SineEaseInInterpolator;

public class CameraTransitionAnimatorManager {
    public static final Interpolator DEFAULT_INTERPOLATOR = new CubicEaseInOutInterpolator();

    /**
     * Read only by isAnimationNeeded; createTransition builds its animator whether or not this is
     * true.
     */
    public static boolean sIsAnimationNeeded = true;
    public static int sDuration = 300;
    public static Interpolator sInterpolator = DEFAULT_INTERPOLATOR;

    public static ValueAnimator createTransition() {
        // Produces integer values from 0 to 255 over sDuration milliseconds.
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(sDuration);
        animator.setInterpolator(sInterpolator);
        DefaultLogger.w("CameraTransitionAnimatorManager", "createTransition, sIsAnimationNeeded: %b, " +
                "sDuration: %d, sInterpolator: %s", sIsAnimationNeeded, sDuration, sInterpolator);
        return animator;
    }

    public static void prepareCameraParam(Bundle params) {
        // A null Bundle disables the animation, while a Bundle without the key enables it.
        sIsAnimationNeeded = params != null && params.getBoolean("switch_animation_need", true);
        // Duration in milliseconds, 300 when the Bundle or the key is missing; any int supplied is
        // used as is.
        sDuration = params != null ? params.getInt("switch_animation_time", 300) : 300;
        // Names that createInterpolator does not recognise fall through to the default
        // interpolator.
        sInterpolator = createInterpolator(params != null ? params.getString("switch_animation_algo", "CubicEaseInOutInterpolator") : "CubicEaseInOutInterpolator");
        DefaultLogger.w("CameraTransitionAnimatorManager", "prepareCameraParam, sIsAnimationNeeded: %b, sDuration: %d, sInterpolator: %s", sIsAnimationNeeded, sDuration, sInterpolator);
    }

    public static boolean isAnimationNeeded() {
        return sIsAnimationNeeded;
    }

    public static Interpolator createInterpolator(String interpolator) {
        // Null or empty names return the shared default instance rather than a new one.
        if (TextUtils.isEmpty(interpolator)) {
            return DEFAULT_INTERPOLATOR;
        }

        // Matching is exact and case-sensitive, and each known name yields a fresh instance; for
        // example "linearinterpolator" hits the default branch.
        switch (interpolator) {
            case "LinearInterpolator":
                return new LinearInterpolator();
            case "AccelerateInterpolator":
                return new AccelerateInterpolator();
            case "DecelerateInterpolator":
                return new DecelerateInterpolator();
            case "AccelerateDecelerateInterpolator":
                return new AccelerateDecelerateInterpolator();
            case "AnticipateInterpolator":
                return new AnticipateInterpolator();
            case "OvershootInterpolator":
                return new OvershootInterpolator();
            case "AnticipateOvershootInterpolator":
                return new AnticipateOvershootInterpolator();
            case "SineEaseInInterpolator":
                return new SineEaseInInterpolator();
            case "CubicEaseInOutInterpolator":
                return new CubicEaseInOutInterpolator();
            default:
                return DEFAULT_INTERPOLATOR;
        }
    }
}
