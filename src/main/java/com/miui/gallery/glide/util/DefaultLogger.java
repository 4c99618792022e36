/*
 * A thin logging front end over android.util.Log. The debug, warn, error and info methods have
 * fixed-arity and varargs overloads, and every overload that takes parameters goes through
 * logFormat. logFormat expands String[] arguments into bracketed lists, formats with String.format
 * in Locale.US, and appends the stack trace of a trailing Throwable with IP addresses masked.
 * Overloads without parameters pass the message unformatted, so a literal percent sign is printed
 * as is.
 */
package com.miui.gallery.glide.util;

import android.util.Log;
import android.util.Patterns;

import java.util.Arrays;
import java.util.Locale;

public class DefaultLogger {
    public static void d(String tag,
            String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag,
            String msg,
            Object param) {
        Log.d(tag, logFormat(msg, param));
    }

    public static void d(String tag,
            String msg,
            Object param1, Object param2) {
        Log.d(tag, logFormat(msg, param1, param2));
    }

    public static void d(String tag,
            String msg,
            Object... param) {
        Log.d(tag, logFormat(msg, param));
    }

    public static void w(String tag,
            String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag,
            String msg,
            Object param) {
        Log.w(tag, logFormat(msg, param));
    }

    public static void w(String tag,
            String msg,
            Object param1, Object param2) {
        Log.w(tag, logFormat(msg, param1, param2));
    }

    public static void w(String tag,
            String msg,
            Object... param) {
        Log.w(tag, logFormat(msg, param));
    }

    public static void e(String tag,
            String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag,
            Throwable thr) {
        // The Throwable goes straight to Log.e here, so its trace bypasses the IP masking that
        // logFormat applies.
        Log.e(tag, "exception:", thr);
    }

    public static void e(String tag,
            String msg,
            Object param) {
        Log.e(tag, logFormat(msg, param));
    }

    public static void e(String tag,
            String msg,
            Object param1, Object param2, Object param3) {
        Log.e(tag, logFormat(msg, param1, param2, param3));
    }

    public static void e(String tag,
            String msg,
            Object... param) {
        Log.e(tag, logFormat(msg, param));
    }

    public static void i(String tag,
            String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag,
            String msg,
            Object param) {
        Log.i(tag, logFormat(msg, param));
    }

    public static void i(String tag,
            String msg,
            Object param1, Object param2) {
        Log.i(tag, logFormat(msg, param1, param2));
    }

    public static void i(String tag,
            String msg,
            Object param1, Object param2, Object param3) {
        Log.i(tag, logFormat(msg, param1, param2, param3));
    }

    public static void i(String tag,
            String msg,
            Object... param) {
        Log.i(tag, logFormat(msg, param));
    }

    public static String logFormat(String msg,
            Object... params) {
        // A null parameter array returns the message untouched, with no formatting and no trace
        // appended.
        if (params == null) {
            return msg;
        }

        // handle some special object
        for (int i = 0; i < params.length; i++) {
            // The replacement is written into the params array itself, so an Object[] a caller
            // passes directly is changed in place.
            if (params[i] instanceof String[]) {
                params[i] = prettyArray((String[]) params[i]);
            }
        }

        String logStr = "";
        try {
            // Locale.US keeps number formatting such as the decimal point the same on every device
            // locale. If formatting throws, logStr stays empty and the problem is reported under
            // the "Glide2" tag instead.
            logStr = String.format(Locale.US, msg, params);
        } catch (Exception e) {
            // catch format error for safety
            Log.d("Glide2", "log error: the format is \"" + msg + "\", the args is: " + Arrays.toString(params));
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder(logStr);
        if (params.length > 0) {
            // String.format ignores surplus arguments, so e(tag, "load %s failed", path, ex)
            // yields "load /a failed" followed by ex's stack trace.
            Object lastObj = params[params.length - 1];
            if (lastObj instanceof Throwable) {
                sb.append(filterSensitiveMsg(Log.getStackTraceString((Throwable) lastObj)));
            }
        }

        return sb.toString();
    }

    /**
     * For example, {"a", "b"} becomes "[a, b]"; null elements print as "null".
     */
    public static String prettyArray(String[] array) {
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        int length = array.length;
        for (int i = 0; i < length - 1; i++) {
            sb.append(array[i]).append(", ");
        }
        sb.append(array[length - 1]).append("]");
        return sb.toString();
    }

    // mask every IP address as *.*.*.*
    public static String filterSensitiveMsg(String msg) {
        return msg != null ? Patterns.IP_ADDRESS.matcher(msg).replaceAll("*.*.*.*") : null;
    }
}
