package miui.util;

import java.lang.reflect.Method;

/**
 * Stand-in for the vendor SDK's reflection helper (vendor SDK, which can't be had): the member that the callers
 * use.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * Calls the method of that name on the object whose parameters take the given arguments, and returns its
     * result as the given type.
     */
    public static <T> T callMethod(Object target, String name, Class<T> returnType, Object... args)
            throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    Object result = m.invoke(target, args);
                    return returnType == Void.class ? null : returnType.cast(result);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        return Character.class;
    }
}
