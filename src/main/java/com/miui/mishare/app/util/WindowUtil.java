/*
 * Detects whether the context's window is in multi-window or small-window mode by reading the
 * windowing mode from its configuration through reflection. isSpecialWindowMode is true when
 * either check is true. Each check repeats the reflective lookup and logs its answer; caught
 * reflection failures are printed and leave the answer false.
 */
package com.miui.mishare.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WindowUtil {

    private static final String TAG = "WindowUtil";

    /**
     * Can read the configuration twice and log two lines per call, because each helper performs
     * its own lookup.
     */
    public static boolean isSpecialWindowMode(final Context context) {
        return isWindowModeMultiWindow(context) || isSmallWindowMode(context);
    }

    public static boolean isWindowModeMultiWindow(final Context context) {
        // Stays false unless every reflective step succeeds, so any caught failure reports not
        // multi-window.
        boolean isMultiWindowMode = false;
        final int windowingModeTile = 6;
        final int windowingModeSplitScreenPrimary = 3;
        final int windowingModeSplitScreenSecondary = 4;

        try {
            // Windowing mode is read through reflection on the hidden WindowConfiguration
            Class<?> class_config = Class.forName("android.content.res.Configuration");
            Configuration cfg = context.getResources().getConfiguration();
            // getField finds only a public field; if windowConfiguration is absent or not public,
            // NoSuchFieldException is raised and caught below.
            Field field = class_config.getField("windowConfiguration");
            field.setAccessible(true);
            Object windowConfiguration = field.get(cfg);
            Class<?> class_winconfig = Class.forName("android.app.WindowConfiguration");
            // getDeclaredMethod searches only methods declared on WindowConfiguration itself, not
            // inherited ones.
            Method method = class_winconfig.getDeclaredMethod("getWindowingMode");
            int windodingmode = (int) method.invoke(windowConfiguration);
            // Modes 6, 3 and 4 count as multi-window; any other mode, including 5, gives false
            // here.
            isMultiWindowMode = windodingmode == windowingModeTile
                    || windodingmode == windowingModeSplitScreenPrimary
                    || windodingmode == windowingModeSplitScreenSecondary;
            Log.i(TAG, "is multi window: " + isMultiWindowMode);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            // Exceptions other than these five, such as a NullPointerException from a null
            // context, are not caught and reach the caller.
            e.printStackTrace();
        }

        return isMultiWindowMode;
    }

    /**
     * Uses the same reflective read as isWindowModeMultiWindow but returns true only for mode 5.
     */
    public static boolean isSmallWindowMode(final Context context) {
        boolean isSmallWindowMode = false;
        final int windowingModeSmallWindow = 5;

        try {
            Class<?> class_config = Class.forName("android.content.res.Configuration");
            Configuration cfg = context.getResources().getConfiguration();
            Field field = class_config.getField("windowConfiguration");
            field.setAccessible(true);
            Object windowConfiguration = field.get(cfg);
            Class<?> class_winconfig = Class.forName("android.app.WindowConfiguration");
            Method method = class_winconfig.getDeclaredMethod("getWindowingMode");
            int windodingmode = (int) method.invoke(windowConfiguration);
            isSmallWindowMode = windodingmode == windowingModeSmallWindow;

            Log.i(TAG, "is small window: " + isSmallWindowMode);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return isSmallWindowMode;
    }
}
