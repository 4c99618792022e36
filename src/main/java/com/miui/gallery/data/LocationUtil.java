package com.miui.gallery.data;

import android.text.TextUtils;

/**
 * Rules on the place names that the media rows keep (LocationGenerator writes them from the photos' GPS).
 * Written from its callers.
 */
public class LocationUtil {
    private LocationUtil() {
    }

    /** Whether a row's place name names a place: not empty and not only blanks. */
    public static boolean isLocationValidate(String location) {
        return !TextUtils.isEmpty(location) && !TextUtils.isEmpty(location.trim());
    }
}
