/*
 * Calls a named VMRuntime method that takes one int, found by reflection on
 * dalvik.system.VMRuntime, and reports as a boolean whether the call succeeded.
 */
package android.app;

import android.util.Slog;

import java.lang.reflect.Method;

public class SmartArtRuntimeInvokeUtils {
    private static final String TAG = "SmartArtRuntime";

    public static final String METHOD_ENABLE_ART_RUNTIME = "enableArtRuntime";
    public static final String METHOD_DISABLE_ART_RUNTIME = "disableArtRuntime";


    public static final int SMART_CONTROL_TYPE_GC = 1;
    public static final int SMART_CONTROL_TYPE_JIT = 2;

    /**
     * Gets the runtime object through the static getRuntime, then finds the public method
     * name(int) and calls it with type. A missing class or method, or an exception thrown by the
     * target, is caught and logged and gives false; true means the call returned normally.
     */
    public static boolean invoke(String name, int type){
        try{
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");

            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if(method_get_runtime == null){
                Slog.d(TAG, "method_get_runtime null.");
                return false;
            }

            Object object = method_get_runtime.invoke(null);
            if(object == null){
                Slog.d(TAG, "object null.");
                return false;
            }

            Method target_method = clazz.getMethod(name, int.class);
            if(target_method == null){
                Slog.d(TAG, "target_method null.");
                return false;
            }

            target_method.invoke(object, type);

        }catch (Exception e){
            Slog.d(TAG, "invoke error.");
            return false;
        }

        return true;
    }
}
