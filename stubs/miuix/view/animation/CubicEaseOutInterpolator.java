package miuix.view.animation;

import android.view.animation.Interpolator;

/** Stand-in for the vendor UI SDK's cubic ease-out curve. */
public class CubicEaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        float f = t - 1f;
        return f * f * f + 1f;
    }
}
