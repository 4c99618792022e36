package miui.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the vendor SDK's reflection helper (vendor SDK, which can't be had): the members that the callers
 * use. The try* lookups answer null where the field or method is not there.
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

    /** The value of the static field of that name (declared by the class or a superclass), or null. */
    public static <T> ObjectReference<T> tryGetStaticObjectField(Class<?> clazz, String name, Class<T> type) {
        Field field = findField(clazz, name);
        if (field == null || !Modifier.isStatic(field.getModifiers())) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            T value = (T) field.get(null);
            return new ObjectReference<>(value);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** The value of the instance field of that name of the object, or null. */
    public static <T> ObjectReference<T> tryGetObjectField(Object target, String name, Class<T> type) {
        Field field = findField(target.getClass(), name);
        if (field == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            T value = (T) field.get(target);
            return new ObjectReference<>(value);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * The method of that name (declared by the class or a superclass) whose parameters take arguments of the
     * given types: the one with exactly those types, else the first that accepts them; null when none does.
     */
    public static Method tryFindMethodBestMatch(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        Method match = null;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != parameterTypes.length) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                if (java.util.Arrays.equals(types, parameterTypes)) {
                    m.setAccessible(true);
                    return m;
                }
                if (match == null && assignable(types, parameterTypes)) {
                    match = m;
                }
            }
        }
        if (match != null) {
            match.setAccessible(true);
        }
        return match;
    }

    private static boolean assignable(Class<?>[] types, Class<?>[] argTypes) {
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            Class<?> a = argTypes[i].isPrimitive() ? boxed(argTypes[i]) : argTypes[i];
            if (!t.isAssignableFrom(a)) {
                return false;
            }
        }
        return true;
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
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
