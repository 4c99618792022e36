package com.miui.gallery.provider;

import android.database.Cursor;

import com.miui.gallery.dao.GalleryEntityManager;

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
}
