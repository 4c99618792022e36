package com.miui.gallery.util;

public class ExceptionUtils {
    /**
     * Returns at most i frames, each followed by a newline. Gives null when there is no stack
     * trace, and an empty string when i is zero or negative.
     */
    public static String tripStackTrace(Exception exc, int i) {
        if (exc == null || exc.getStackTrace() == null || exc.getStackTrace().length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = exc.getStackTrace();
        for (int i2 = 0; i2 < stackTrace.length && i2 < i; i2++) {
            sb.append(stackTrace[i2].toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
