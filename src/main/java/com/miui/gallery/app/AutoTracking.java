package com.miui.gallery.app;

import com.miui.gallery.analytics.TrackController;

/**
 * Keeps the tip of the page the user is on, so that the next event can name where the user came from
 * (its ref_tip), and tracks page views and bottom-navigation switches.
 */
public class AutoTracking {
    private static volatile String sRef = "";

    public static String getRef() {
        return sRef;
    }

    /** A switch of the navigation to the page with this tip: tracked as a view, and the page becomes the ref. */
    public static void trackNav(String tip) {
        TrackController.trackView(tip, sRef);
        sRef = tip;
    }

    public static void trackView(String tip, String ref, Object value) {
        TrackController.trackView(tip, ref, value);
        sRef = tip;
    }
}
