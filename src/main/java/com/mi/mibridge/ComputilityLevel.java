/*
 * Resolves a device performance-level utility class from a jar on the system_ext partition once,
 * when this class is loaded, and exposes it through public static fields. The static block looks
 * up the constructor, copies six int level constants and finds three no-argument methods, then
 * builds a single instance. If any step throws, every later lookup in that block is skipped,
 * leaving those fields null or 0.
 */
package com.mi.mibridge;

import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ComputilityLevel {

    public static PathClassLoader classLoader;
    public static Class utilsClass;
    public static Constructor<Class> utilsConstructor;
    public static Method initMethod;
    public static Method versionMethod;
    public static Method levelMethod;
    public static Object utilsInstance;

    public static int LOW;

    public static int MIDLOW;

    public static int SUBMID;

    public static int NORMAL;

    public static int HIGH;

    public static int ULTRA;

    // Loads ComputilityLevelUtils reflectively from the system framework jar.
    static {
        try {
            classLoader = new PathClassLoader("/system_ext/framework/MiuiBooster.jar", ClassLoader.getSystemClassLoader());
            utilsClass = classLoader.loadClass("com.miui.performance.ComputilityLevelUtils");
            utilsConstructor = utilsClass.getConstructor();

            // The generic result is inferred as Integer and unboxed here, so a missing or
            // non-integer field throws into the catch below.
            LOW = readStaticField(utilsClass, "LOW_DEVICE");
            MIDLOW = readStaticField(utilsClass, "MIDLOW_DEVICE");
            SUBMID = readStaticField(utilsClass, "SUBMID_DEVICE");
            NORMAL = readStaticField(utilsClass, "NORMAL_DEVICE");
            HIGH = readStaticField(utilsClass, "HIGH_DEVICE");
            ULTRA = readStaticField(utilsClass, "ULTRA_DEVICE");

            initMethod = utilsClass.getDeclaredMethod("initComputilityLevel");
            versionMethod = utilsClass.getDeclaredMethod("getComputilityVersion");
            levelMethod = utilsClass.getDeclaredMethod("getComputilityLevel");
        } catch (Exception e) {
            Log.e("ComputilityLevel", "MiDeviceLevelBridge(): Load Class Exception:" + e.toString());
        }
        try {
            // A separate try lets the instance be created whenever the constructor was found, even
            // if a later constant or method lookup failed.
            if (utilsConstructor != null) {
                utilsInstance = utilsConstructor.newInstance();
            }
        } catch (Exception e) {
            Log.e("ComputilityLevel", "ComputilityLevelUtils(): newInstance Exception:" + e.toString());
        }
    }

    /**
     * getDeclaredField sees only fields declared on clazz itself, not inherited ones; get(null)
     * works for static fields, and the unchecked cast means a type mismatch only surfaces at the
     * caller's assignment.
     */
    public static <T> T readStaticField(Class<?> clazz, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        T typ = (T) field.get(null);
        return typ;
    }
}
