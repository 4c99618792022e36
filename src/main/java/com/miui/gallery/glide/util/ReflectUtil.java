package com.miui.gallery.glide.util;

import com.miui.gallery.util.ReflectUtils;

/**
 * Calls a method of an object by its name and parameter types, for members that the compile SDK may lack; null when
 * the object has no such method or the call fails.
 */
public class ReflectUtil {
    private ReflectUtil() {
    }

    public static Object callObjectMethod(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        return target == null ? null : ReflectUtils.invoke(target.getClass().getName(), target, methodName, parameterTypes, args);
    }
}
