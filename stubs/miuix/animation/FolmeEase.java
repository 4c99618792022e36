package miuix.animation;

import miuix.animation.utils.EaseManager;

/**
 * Stand-in for the vendor UI SDK's named easing curves: timed curves of a duration (ms) and springs of a
 * damping and a response (s).
 */
public class FolmeEase {
    public static final int SIN_OUT = 4;
    public static final int QUAD_OUT = 2;

    private FolmeEase() {
    }

    public static EaseManager.EaseStyle sinOut(long duration) {
        return EaseManager.getStyle(SIN_OUT, duration);
    }

    public static EaseManager.EaseStyle quadOut(long duration) {
        return EaseManager.getStyle(QUAD_OUT, duration);
    }

    public static EaseManager.EaseStyle spring(float damping, float response) {
        return EaseManager.getStyle(-2, damping, response);
    }
}
