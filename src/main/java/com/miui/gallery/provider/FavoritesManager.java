package com.miui.gallery.provider;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * The gallery's favorites as files (smallest version: the member that the MediaStore favorite sync calls).
 */
public class FavoritesManager {
    private static final String TAG = "FavoritesManager";

    /**
     * The files (original and thumbnail) of the media that are favorites in the gallery and not deleted;
     * null when the query fails.
     */
    public static Set<String> queryFavoritePaths() {
        try {
            SupportSQLiteDatabase db = GalleryDBHelper.getInstance().getReadableDatabase();
            try (Cursor cursor = db.query("SELECT localFile, thumbnailFile FROM cloud WHERE _id IN "
                    + "(SELECT cloud_id FROM favorites WHERE isFavorite=?) AND (localFlag IS NULL OR localFlag NOT IN "
                    + "(11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus='recovery')))",
                    new Object[]{1})) {
                Set<String> paths = new HashSet<>();
                while (cursor.moveToNext()) {
                    for (int i = 0; i < 2; i++) {
                        String path = cursor.getString(i);
                        if (!TextUtils.isEmpty(path)) {
                            paths.add(path);
                        }
                    }
                }
                return paths;
            }
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "queryFavoritePaths fail: %s", e);
            return null;
        }
    }
}
