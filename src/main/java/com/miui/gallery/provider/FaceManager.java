package com.miui.gallery.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.cache.AlbumCacheManager;

/**
 * The face and people queries. Smallest version: the count queries that the featured page's
 * tracking runs over the face tables (FaceClusterInfo, FaceInfo, GroupInfo, ...).
 */
public class FaceManager {

    /**
     * Runs a "SELECT COUNT(*) ..." query and answers its first column; 0 when the query fails (no
     * such table yet) or gives no row.
     */
    public static int getTrackNum(String sql) {
        Cursor cursor = GalleryEntityManager.getInstance().rawQuery(sql);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The local id of the baby album made for this person (an album whose extra names the person's id and holds
     * its baby info); -1 when the person has none.
     */
    public static long queryBabyAlbumByPeopleId(String peopleId) {
        if (TextUtils.isEmpty(peopleId)) {
            return -1;
        }
        try (Cursor cursor = AlbumCacheManager.getInstance().query(new String[]{"_id"},
                "json_valid(extra) AND json_extract(extra, '$.peopleId') = ?"
                        + " AND json_extract(extra, '$.babyInfoJson') IS NOT NULL",
                new String[]{peopleId}, null, null, null, "1")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
