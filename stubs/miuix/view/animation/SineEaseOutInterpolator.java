package miuix.view.animation;

import android.view.animation.Interpolator;

/** Stand-in for the vendor UI SDK's sine ease-out curve. */
public class SineEaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return (float) Math.sin(t * Math.PI / 2);
    }
}
