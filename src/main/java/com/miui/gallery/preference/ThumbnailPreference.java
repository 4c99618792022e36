package com.miui.gallery.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;

/**
 * The thumbnails that the downloads already fetched once, kept by the sha1 of their file: a download that finds its
 * key here knows the thumbnail was there before.
 */
public class ThumbnailPreference {
    private static final String NAME = "thumbnail_preference";

    private static SharedPreferences preferences() {
        return GalleryApp.sGetAndroidContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean containsThumbnailKey(String sha1) {
        return !TextUtils.isEmpty(sha1) && preferences().contains(sha1);
    }

    public static void putThumbnailKey(String sha1) {
        if (!TextUtils.isEmpty(sha1)) {
            preferences().edit().putBoolean(sha1, true).apply();
        }
    }
}
