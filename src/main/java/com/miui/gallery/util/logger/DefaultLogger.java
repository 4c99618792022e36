/*
 * Each call prefixes its tag with "Gallery_" and builds its text through format, which falls back
 * to joining the arguments when the pattern and the arguments don't match. The file variants write
 * to the platform log first and then append to the file. Until setFileLogPath is given a path,
 * writeToFile returns at once, so those lines reach only the platform log. Appends share one lock,
 * so lines from different threads land whole and one after another.
 */
package com.miui.gallery.util.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The gallery's logger. d/i/w/e/v go to the platform log; a message with arguments is formatted with
 * {@link String#format}. fd/fi ("file" debug/info) also append the line to the log file that
 * {@link #setFileLogPath(String)} names, which the bug-report dump collects.
 */
public class DefaultLogger {
    private static final String PREFIX = "Gallery_";
    /**
     * Volatile, so a path set on one thread is seen by loggers on any other; null means there is
     * no file log.
     */
    private static volatile String sFileLogPath;
    private static final Object FILE_LOCK = new Object();

    public static void setFileLogPath(String path) {
        sFileLogPath = path;
    }

    public static String getFileLogPath() {
        return sFileLogPath;
    }

    /**
     * With no arguments the message is returned untouched, so a literal % in it is never parsed.
     * When the pattern and arguments don't match, the message and arguments are joined with spaces
     * instead: format("count %d", "x") throws IllegalFormatConversionException and yields "count
     * %d x".
     */
    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static String tag(String tag) {
        // A null tag logs under the bare prefix "Gallery_".
        return tag == null ? PREFIX : PREFIX + tag;
    }

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag(tag), format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag(tag), format(msg, args));
    }

    public static void d(String tag, Object message) {
        Log.d(tag(tag), String.valueOf(message));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag(tag), format(msg, args));
    }

    public static void i(String tag, Object message) {
        Log.i(tag(tag), String.valueOf(message));
    }

    public static void w(String tag, String msg, Object... args) {
        // When the only argument is a Throwable, msg goes out unformatted and the stack trace is
        // printed: w(tag, "load %s", ex) logs "load %s" and the trace. With more arguments, the
        // throwable is only formatted into the text.
        Throwable t = lastThrowable(args);
        if (t != null && args.length == 1) {
            Log.w(tag(tag), msg, t);
        } else {
            Log.w(tag(tag), format(msg, args));
        }
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag(tag), t);
    }

    public static void w(String tag, Object message) {
        Log.w(tag(tag), String.valueOf(message));
    }

    public static void e(String tag, String msg, Object... args) {
        // The same single-Throwable rule as in w.
        Throwable t = lastThrowable(args);
        if (t != null && args.length == 1) {
            Log.e(tag(tag), msg, t);
        } else {
            Log.e(tag(tag), format(msg, args));
        }
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag(tag), Log.getStackTraceString(t));
    }

    public static void e(String tag, Object message) {
        Log.e(tag(tag), String.valueOf(message));
    }

    public static void fd(String tag, String msg, Object... args) {
        String text = format(msg, args);
        Log.d(tag(tag), text);
        // The file line carries the caller's tag without the "Gallery_" prefix.
        writeToFile("D", tag, text);
    }

    public static void fd(String tag, Throwable t) {
        String text = Log.getStackTraceString(t);
        Log.d(tag(tag), text);
        writeToFile("D", tag, text);
    }

    public static void fi(String tag, String msg, Object... args) {
        String text = format(msg, args);
        Log.i(tag(tag), text);
        writeToFile("I", tag, text);
    }

    public static void fw(String tag, String msg, Object... args) {
        String text = format(msg, args);
        Log.w(tag(tag), text);
        writeToFile("W", tag, text);
    }

    public static void fe(String tag, String msg, Object... args) {
        String text = format(msg, args);
        Log.e(tag(tag), text);
        writeToFile("E", tag, text);
    }

    public static void debugPrintStackMsg(String tag) {
        Log.d(tag(tag), stack());
    }

    public static void verbosePrintStackMsg(String tag) {
        Log.v(tag(tag), stack());
    }

    private static String stack() {
        StringWriter sw = new StringWriter();
        // The trace comes from a new Throwable, so its frames include this method and the caller.
        new Throwable("stack").printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static Throwable lastThrowable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    private static void writeToFile(String level, String tag, String text) {
        // The volatile path is read once, so a concurrent setFileLogPath can't change it between
        // the null check and the write.
        String path = sFileLogPath;
        if (path == null) {
            return;
        }
        synchronized (FILE_LOCK) {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The file is opened in append mode for each line and closed by try-with-resources.
            // Each line looks like "MM-dd HH:mm:ss.SSS D/tag: text".
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                        + " " + level + "/" + tag + ": " + text + "\n");
            } catch (IOException e) {
                // A failed write is reported to the platform log and swallowed, so the caller's
                // logging never throws.
                Log.w(tag(tag), "write log file failed", e);
            }
        }
    }
}
