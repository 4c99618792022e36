package miuix.mgl.frame.bezier;

/**
 * A point or direction in the plane. The arithmetic changes this vector and returns it, so that calls chain
 * ({@code a.clone().sub(b).normalize()}). Written from its callers (the photo page's segment outline).
 */
public class Vector2 implements Cloneable {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Vector2 clone() {
        return new Vector2(x, y);
    }

    public Vector2 add(Vector2 v) {
        x += v.x;
        y += v.y;
        return this;
    }

    public Vector2 sub(Vector2 v) {
        x -= v.x;
        y -= v.y;
        return this;
    }

    public Vector2 multiplyScalar(float s) {
        x *= s;
        y *= s;
        return this;
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    /** Scales to length 1; a zero vector stays zero. */
    public Vector2 normalize() {
        float length = length();
        return length == 0 ? this : multiplyScalar(1 / length);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
