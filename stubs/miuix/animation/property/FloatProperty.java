package miuix.animation.property;

/**
 * Stand-in for the vendor UI SDK's animatable float of an object: how to read and write it on the target and the
 * smallest change of it that shows.
 */
public abstract class FloatProperty<T> extends ValueProperty<T> {
    private final float mMinVisibleChange;

    public FloatProperty(String name) {
        this(name, 0.002f);
    }

    public FloatProperty(String name, float minVisibleChange) {
        super(name);
        mMinVisibleChange = minVisibleChange;
    }

    public float getMinVisibleChange() {
        return mMinVisibleChange;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
