package miuix.animation;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor UI SDK's animated object: the object and the velocity of each of its animated
 * properties (pixels a second; 0 while none moves).
 */
public class IAnimTarget {
    private final Object mTarget;
    private final Map<Object, Double> mVelocities = new HashMap<>();

    public IAnimTarget(Object target) {
        mTarget = target;
    }

    public Object getTargetObject() {
        return mTarget;
    }

    public double getVelocity(Object property) {
        Double velocity = mVelocities.get(property);
        return velocity == null ? 0 : velocity;
    }

    public void setVelocity(Object property, double velocity) {
        mVelocities.put(property, velocity);
    }

    public void clearVelocities() {
        mVelocities.clear();
    }
}
