package com.miui.gallery.util.logger;

import android.util.Log;

import java.util.Locale;

/**
 * The gallery's logger (smallest version for the data layer; the core's fuller copy replaces it): each call
 * formats its message with the given arguments and writes it to the Android log under the tag.
 */
public final class DefaultLogger {
    private DefaultLogger() {
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    private static Throwable throwableOf(Object... args) {
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }

    private static void write(int priority, String tag, Object message, Object... args) {
        String text = message instanceof Throwable ? Log.getStackTraceString((Throwable) message)
                : format(String.valueOf(message), args);
        Throwable t = throwableOf(args);
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, text);
    }

    public static void v(String tag, Object message) {
        write(Log.VERBOSE, tag, message);
    }

    public static void v(String tag, String format, Object... args) {
        write(Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, Object message) {
        write(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String format, Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, Object message) {
        write(Log.INFO, tag, message);
    }

    public static void i(String tag, String format, Object... args) {
        write(Log.INFO, tag, format, args);
    }

    public static void w(String tag, Object message) {
        write(Log.WARN, tag, message);
    }

    public static void w(String tag, String format, Object... args) {
        write(Log.WARN, tag, format, args);
    }

    public static void e(String tag, Object message) {
        write(Log.ERROR, tag, message);
    }

    public static void e(String tag, String format, Object... args) {
        write(Log.ERROR, tag, format, args);
    }

    /** Writes a debug line that is also meant for the log file. */
    public static void fd(String tag, Object message) {
        write(Log.DEBUG, tag, message);
    }

    public static void fd(String tag, String format, Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    /** Writes an info line that is also meant for the log file. */
    public static void fi(String tag, Object message) {
        write(Log.INFO, tag, message);
    }

    public static void fi(String tag, String format, Object... args) {
        write(Log.INFO, tag, format, args);
    }
}
