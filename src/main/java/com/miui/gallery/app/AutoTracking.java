package com.miui.gallery.app;

import com.miui.gallery.analytics.TrackController;

/**
 * Keeps the tip of the page the user is on, so that the next event can name where the user came from
 * (its ref_tip), and tracks page views and bottom-navigation switches.
 */
public class AutoTracking {
    private static volatile String sRef = "";
    private static final java.util.Map<String, String> PAGE_TIPS = new java.util.concurrent.ConcurrentHashMap<>();

    public static String getRef() {
        return sRef;
    }

    /** A switch of the navigation to the page with this tip: tracked as a view, and the page becomes the ref. */
    public static void trackNav(String tip) {
        TrackController.trackView(tip, sRef);
        sRef = tip;
    }

    /**
     * Whether the page (a fragment's class name) is tracked when it shows; the pages and their tips are the analytics
     * config's, which this build has none of, so no page is listed.
     */
    public static boolean contains(String page) {
        return page != null && PAGE_TIPS.containsKey(page);
    }

    /** The listed page shows: tracked as a view of its tip, which becomes the ref. */
    public static void track(String page) {
        String tip = page == null ? null : PAGE_TIPS.get(page);
        if (tip != null) {
            trackNav(tip);
        }
    }

    public static void trackView(String tip, String ref, Object value) {
        TrackController.trackView(tip, ref, value);
        sRef = tip;
    }
}
