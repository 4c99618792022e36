package miuix.animation.property;

import java.lang.reflect.Method;
import java.util.List;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;

/**
 * Stand-in for the vendor UI SDK's float property of a value target known only by its name ("backgroundAlpha"):
 * it is read and written through the target's own getter and setter of that name (getBackgroundAlpha /
 * setBackgroundAlpha, of any visibility). Also reads an inline state ({@link #stateOf}) for IStateStyle.
 */
public class NamedFloatProperty extends FloatProperty<Object> {

    public NamedFloatProperty(String name) {
        super(name);
    }

    /** View properties or names, each followed by its value; the configs among them go to {@code configs}. */
    public static AnimState stateOf(Object[] propertyAndValues, List<AnimConfig> configs) {
        AnimState state = new AnimState();
        for (int i = 0; i < propertyAndValues.length; i++) {
            Object item = propertyAndValues[i];
            boolean valued = i + 1 < propertyAndValues.length && propertyAndValues[i + 1] instanceof Number;
            if (item instanceof AnimConfig) {
                configs.add((AnimConfig) item);
            } else if (item instanceof ViewProperty && valued) {
                state.add((ViewProperty) item, ((Number) propertyAndValues[++i]).doubleValue());
            } else if (item instanceof String && valued) {
                state.add(new NamedFloatProperty((String) item), ((Number) propertyAndValues[++i]).floatValue());
            }
        }
        return state;
    }

    @Override
    public float getValue(Object object) {
        Method getter = find(object, "get", 0);
        try {
            return getter == null ? 0f : ((Number) getter.invoke(object)).floatValue();
        } catch (ReflectiveOperationException e) {
            return 0f;
        }
    }

    @Override
    public void setValue(Object object, float value) {
        Method setter = find(object, "set", 1);
        if (setter == null) {
            return;
        }
        try {
            setter.invoke(object, value);
        } catch (ReflectiveOperationException ignored) {
            // the target has no such value
        }
    }

    private Method find(Object object, String prefix, int arguments) {
        if (object == null) {
            return null;
        }
        String name = prefix + Character.toUpperCase(getName().charAt(0)) + getName().substring(1);
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == arguments) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }
}
