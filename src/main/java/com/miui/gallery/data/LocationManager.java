package com.miui.gallery.data;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The places of the gallery's media: the location line (the "location" column that the reverse geocoding wrote)
 * of a file, by the file's path. {@link #loadAllLocation()} reads every located media row at once; a path that is
 * not loaded yet is looked up on its own.
 */
public class LocationManager {
    private static final String[] PROJECTION = {"localFile", "thumbnailFile", "location"};
    private static final String LOCATED = "location IS NOT NULL AND location != ''";

    private static volatile LocationManager sInstance;

    /** Path (local file or thumbnail) to location line; "" for a path known to have none. */
    private final Map<String, String> mLocations = new ConcurrentHashMap<>();

    public static LocationManager getInstance() {
        if (sInstance == null) {
            synchronized (LocationManager.class) {
                if (sInstance == null) {
                    sInstance = new LocationManager();
                }
            }
        }
        return sInstance;
    }

    /** Reads the location of every located media row into memory. */
    public void loadAllLocation() {
        Context context = GalleryApp.sGetAndroidContext();
        SafeDBUtil.safeQuery(context, GalleryContract.Media.URI, PROJECTION, LOCATED, null, null, cursor -> {
            while (cursor != null && cursor.moveToNext()) {
                put(cursor.getString(0), cursor.getString(2));
                put(cursor.getString(1), cursor.getString(2));
            }
            return null;
        });
    }

    /** The location line of the file at this path, "" when it has none (or the path is empty). */
    public String generateTitleLine(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String location = mLocations.get(path);
        if (location != null) {
            return location;
        }
        String found = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI,
                new String[]{"location"}, "(localFile = ? OR thumbnailFile = ?) AND " + LOCATED,
                new String[]{path, path}, null,
                cursor -> cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null);
        location = found == null ? "" : found;
        mLocations.put(path, location);
        return location;
    }

    private void put(String path, String location) {
        if (!TextUtils.isEmpty(path) && location != null) {
            mLocations.put(path, location);
        }
    }
}
