package com.miui.gallery.util;

public class ExceptionUtils {
    /**
     * Returns at most maxFrames frames, each followed by a newline. Gives null when there is no stack
     * trace, and an empty string when maxFrames is zero or negative.
     */
    public static String tripStackTrace(Exception exc, int maxFrames) {
        if (exc == null || exc.getStackTrace() == null || exc.getStackTrace().length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = exc.getStackTrace();
        for (int i = 0; i < stackTrace.length && i < maxFrames; i++) {
            sb.append(stackTrace[i].toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
