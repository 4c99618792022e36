package miuix.internal.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Stand-in for the vendor UI library's reflection helper: calls a static method by name and
 * parameter types and casts its result; null when the method is missing or fails.
 */
public final class ReflectUtil {
    private ReflectUtil() {
    }

    public static <T> T callStaticObjectMethod(Class<?> cls, Class<T> returnType, String name,
            Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = cls.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return returnType.cast(method.invoke(null, args));
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w("ReflectUtil", "callStaticObjectMethod " + name + " failed: " + e);
            return null;
        }
    }
}
