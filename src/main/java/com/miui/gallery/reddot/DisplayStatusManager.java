package com.miui.gallery.reddot;

import com.miui.gallery.preference.PreferenceHelper;

/**
 * The red dots that mark new features (e.g. "assistant_tab", "story_album") until the user has opened them:
 * a clicked dot is stored and shows no more.
 */
public class DisplayStatusManager {
    private static final String KEY_PREFIX = "red_dot_clicked_";
    private static final String KEY_ENABLED = "red_dot_enabled";

    private DisplayStatusManager() {
    }

    /** Whether new features are marked with red dots at all (on unless turned off). */
    public static boolean isRedDotEnabled() {
        return PreferenceHelper.getBoolean(KEY_ENABLED, true);
    }

    public static void setRedDotClicked(String feature) {
        PreferenceHelper.putBoolean(KEY_PREFIX + feature, true);
    }

    public static boolean isRedDotClicked(String feature) {
        return PreferenceHelper.getBoolean(KEY_PREFIX + feature, false);
    }
}
