// Stand-in for PGRect of the native image SDK (us.renbenix.androidsdk, whose renderer is loaded with
// System.loadLibrary and is not to be had here): a crop rectangle in relative coordinates (0..1), its
// corners (x_1, y_1) and (x_2, y_2).
package us.renbenix.androidsdk;

import java.io.Serializable;

public class PGRect implements Serializable {
    private final float x_1;
    private final float y_1;
    private final float x_2;
    private final float y_2;

    public PGRect(float x1, float y1, float x2, float y2) {
        x_1 = x1;
        y_1 = y1;
        x_2 = x2;
        y_2 = y2;
    }

    public float getX_1() {
        return x_1;
    }

    public float getY_1() {
        return y_1;
    }

    public float getX_2() {
        return x_2;
    }

    public float getY_2() {
        return y_2;
    }
}
