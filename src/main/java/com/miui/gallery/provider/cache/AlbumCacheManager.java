package com.miui.gallery.provider.cache;

import android.database.Cursor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.GalleryContract;

/**
 * The albums that the gallery keeps: answers the ids of the screenshots and screen recordings albums (the
 * album rows of their folders), -1 while a folder has no album.
 */
public class AlbumCacheManager {
    private static final AlbumCacheManager sInstance = new AlbumCacheManager();

    public static AlbumCacheManager getInstance() {
        return sInstance;
    }

    public long getScreenshotsAlbumId() {
        long id = albumIdOf(Album.PATH_SCREENSHOTS);
        return id != -1 ? id : albumIdOf(Album.PATH_NEW_SCREENSHOTS);
    }

    public long getScreenRecordersAlbumId() {
        return albumIdOf(Album.PATH_SCREEN_RECORDER);
    }

    private static long albumIdOf(String localPath) {
        try (Cursor cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(
                GalleryContract.Album.URI_ALL, new String[]{"_id"}, "localPath = ? COLLATE NOCASE",
                new String[]{localPath}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
