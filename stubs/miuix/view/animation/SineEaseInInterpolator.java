package miuix.view.animation;

import android.view.animation.Interpolator;

/** Stand-in for the vendor UI SDK's sine ease-in curve. */
public class SineEaseInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return 1f - (float) Math.cos(t * Math.PI / 2);
    }
}
