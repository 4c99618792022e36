package com.miui.gallery.ui;

import android.content.Context;

import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The switches of the AI albums that the settings sync reads and writes: the people (face) album and the local
 * image search. A switch that the user never set reads as unset.
 */
public class AIAlbumStatusHelper {
    private static final String TAG = "AIAlbumStatusHelper";
    private static final String KEY_FACE_ALBUM = "face_album_enabled";
    private static final String KEY_LOCAL_SEARCH = "local_search_enabled";

    private AIAlbumStatusHelper() {
    }

    public static boolean isFaceSwitchSet() {
        return PreferenceHelper.contains(KEY_FACE_ALBUM);
    }

    public static boolean isFaceAlbumEnabled() {
        return PreferenceHelper.getBoolean(KEY_FACE_ALBUM, true);
    }

    /** Sets the people album switch; fromUser is logged. */
    public static void setFaceAlbumStatus(Context context, boolean enabled, boolean fromUser) {
        DefaultLogger.d(TAG, "setFaceAlbumStatus %s, from user %s", enabled, fromUser);
        PreferenceHelper.putBoolean(KEY_FACE_ALBUM, enabled);
    }

    public static boolean isLocalSearchSet() {
        return PreferenceHelper.contains(KEY_LOCAL_SEARCH);
    }

    public static boolean isLocalSearchOpen(boolean defaultValue) {
        return PreferenceHelper.getBoolean(KEY_LOCAL_SEARCH, defaultValue);
    }

    /** Sets the local image search switch; fromUser is logged. */
    public static void setLocalSearchStatus(Context context, boolean enabled, boolean fromUser) {
        DefaultLogger.d(TAG, "setLocalSearchStatus %s, from user %s", enabled, fromUser);
        PreferenceHelper.putBoolean(KEY_LOCAL_SEARCH, enabled);
    }
}
