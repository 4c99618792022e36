/*
 * Two lookups end in one reflective call. The first overload finds the method by its exact
 * parameter types; the second scans the declared methods for the first of that name whose
 * parameters accept the arguments, with accepts and box matching boxed values to primitive
 * parameters. Both call setAccessible before invoking. Only methods declared on the named class
 * itself are found, not inherited ones.
 */
package com.miui.gallery.util;

import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.reflect.Method;

/**
 * Calls platform methods that the SDK does not expose, by name. A null receiver calls a static method. A class or
 * method that is not there, or a call that throws, gives null.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    public static Object invoke(String className, Object receiver, String methodName, Class<?>[] parameterTypes,
            Object... args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(receiver, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            DefaultLogger.w(TAG, "invoke %s.%s failed: %s", className, methodName, e);
            return null;
        }
    }

    /** The method is the one of that name whose parameters take the arguments. */
    public static Object invoke(String className, Object receiver, String methodName, Object... args) {
        try {
            // getDeclaredMethods returns its methods in no fixed order, so when two overloads both
            // accept the arguments (for example a null argument), which one runs is not fixed.
            for (Method method : Class.forName(className).getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(receiver, args);
                }
            }
            DefaultLogger.w(TAG, "no method %s.%s for the arguments", className, methodName);
        } catch (ReflectiveOperationException | RuntimeException e) {
            DefaultLogger.w(TAG, "invoke %s.%s failed: %s", className, methodName, e);
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // A null args array counts as zero arguments, so it matches only a method with no
        // parameters.
        int count = args == null ? 0 : args.length;
        if (types.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // A null argument passes for any parameter, even a primitive one, where invoke then
            // throws and the caller's catch returns null. Example: args (5) match foo(int),
            // because 5 is an Integer and box(int.class) is Integer.class.
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }
}
