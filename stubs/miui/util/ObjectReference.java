package miui.util;

/**
 * Stand-in for the vendor SDK's value holder that ReflectionUtils' field lookups hand back (vendor SDK, which
 * can't be had).
 */
public class ObjectReference<T> {
    private final T mObject;

    public ObjectReference(T object) {
        mObject = object;
    }

    public final T get() {
        return mObject;
    }
}
