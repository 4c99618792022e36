package miuix.animation.property;

/**
 * Stand-in for the vendor UI SDK's animatable plain value (not a view property), known by its name.
 */
public class ValueProperty<T> {
    private final String mName;

    public ValueProperty(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
