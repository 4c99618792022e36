package com.miui.gallery.provider;

import android.database.Cursor;

import com.miui.gallery.provider.cache.AlbumCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The baby albums that the baby lock wallpaper can show (albums whose extra holds baby info). Written from its
 * caller: a new baby album makes it read the albums again.
 */
public class BabyLockWallpaperDataManager {
    private static final BabyLockWallpaperDataManager sInstance = new BabyLockWallpaperDataManager();

    private volatile List<Long> mBabyAlbumIds = Collections.emptyList();

    private BabyLockWallpaperDataManager() {
    }

    public static BabyLockWallpaperDataManager getInstance() {
        return sInstance;
    }

    /** Reads the baby albums' local ids again. */
    public void refresh() {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = AlbumCacheManager.getInstance().query(new String[]{"_id"},
                "json_valid(extra) AND json_extract(extra, '$.babyInfoJson') IS NOT NULL"
                        + " AND json_extract(extra, '$.babyInfoJson') != ''",
                null, null, null, "_id", null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        mBabyAlbumIds = Collections.unmodifiableList(ids);
    }
}
