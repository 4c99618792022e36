package com.miui.gallery.util.logger;

/**
 * The log of the gallery's algorithms (face, scene and feature analysis): its lines go to the file log that
 * DefaultLogger keeps for the bug-report dump, as DefaultLogger's file variants write them.
 */
public class AlgoLogger {

    private AlgoLogger() {
    }

    public static void fd(String tag, String msg) {
        DefaultLogger.fd(tag, msg);
    }

    public static void fi(String tag, String msg) {
        DefaultLogger.fi(tag, msg);
    }
}
