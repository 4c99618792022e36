package miuix.animation.property;

/**
 * Stand-in for the vendor UI SDK's animatable whole number of an object (a scroll offset, a position): written
 * and read as an int.
 */
public abstract class IntValueProperty extends FloatProperty<Object> {

    public IntValueProperty(String name, float minVisibleChange) {
        super(name, minVisibleChange);
    }

    public abstract void setIntValue(Object object, int value);

    public abstract int getIntValue(Object object);

    @Override
    public float getValue(Object object) {
        return getIntValue(object);
    }

    @Override
    public void setValue(Object object, float value) {
        setIntValue(object, Math.round(value));
    }
}
