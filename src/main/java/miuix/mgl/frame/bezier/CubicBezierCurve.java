package miuix.mgl.frame.bezier;

/** A cubic Bézier curve from p0 to p3 with the control points p1 and p2. */
public class CubicBezierCurve extends Curve {
    private final Vector2 mP0;
    private final Vector2 mP1;
    private final Vector2 mP2;
    private final Vector2 mP3;

    public CubicBezierCurve(Vector2 p0, Vector2 p1, Vector2 p2, Vector2 p3) {
        mP0 = p0;
        mP1 = p1;
        mP2 = p2;
        mP3 = p3;
    }

    @Override
    public Vector2 getPoint(float t) {
        float u = 1 - t;
        float a = u * u * u;
        float b = 3 * u * u * t;
        float c = 3 * u * t * t;
        float d = t * t * t;
        return new Vector2(a * mP0.x + b * mP1.x + c * mP2.x + d * mP3.x,
                a * mP0.y + b * mP1.y + c * mP2.y + d * mP3.y);
    }
}
