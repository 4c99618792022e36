package us.renbenix.edit.sdk.core.utils;

import java.util.Locale;

/**
 * The parameter part of a face-lift command: the three feature points A (left eye), B (right eye),
 * C (mouth) and the thin level, written as "Ax,Ay,Bx,By,Cx,Cy,level".
 */
public class FaceLiftParams {
    private final PointD mA;
    private final PointD mB;
    private final PointD mC;
    private float mLevel;

    public FaceLiftParams(PointD a, PointD b, PointD c) {
        mA = a;
        mB = b;
        mC = c;
    }

    public void setLevel(float level) {
        mLevel = level;
    }

    public String buildParams() {
        return String.format(Locale.US, "%f,%f,%f,%f,%f,%f,%f",
                mA.x, mA.y, mB.x, mB.y, mC.x, mC.y, mLevel);
    }
}
