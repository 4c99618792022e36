package miuix.view.animation;

import android.view.animation.Interpolator;

/** Stand-in for the vendor UI SDK's cubic ease-in-out curve. */
public class CubicEaseInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        if (t < 0.5f) {
            return 4f * t * t * t;
        }
        float f = 2f * t - 2f;
        return 0.5f * f * f * f + 1f;
    }
}
