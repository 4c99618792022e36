package miuix.mgl.frame.bezier;

import java.util.ArrayList;
import java.util.List;

/**
 * A curve in the plane by its parameter t from 0 (its start) to 1 (its end). Written from its callers (the photo
 * page's segment outline, which samples cubic Bézier pieces).
 */
public abstract class Curve {

    /** The point at t (0..1). */
    public abstract Vector2 getPoint(float t);

    /** {@code count} points spread evenly over t, the first at the start and the last at the end. */
    public List<Vector2> getPoints(int count) {
        List<Vector2> points = new ArrayList<>(Math.max(count, 0));
        if (count == 1) {
            points.add(getPoint(0));
        }
        for (int i = 0; count > 1 && i < count; i++) {
            points.add(getPoint(i / (float) (count - 1)));
        }
        return points;
    }
}
