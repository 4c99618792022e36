package com.miui.gallery.util.logger;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * The markers of log events: the file marker marks the events that are meant for the gallery's file log too.
 */
public class Markers {
    private static final String FILE = "FILE";

    private Markers() {
    }

    public static Marker getFileMarker() {
        return MarkerFactory.getMarker(FILE);
    }
}
