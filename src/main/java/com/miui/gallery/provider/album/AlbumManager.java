package com.miui.gallery.provider.album;

import android.database.Cursor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.GalleryContract;

/**
 * Album look-ups in the gallery's album table.
 */
public class AlbumManager {
    /** The columns that an album's query through the album cache gives for {@link Album#fromCursor}. */
    public static final String[] QUERY_ALBUM_PROJECTION = AlbumDataHelper.ALBUM_PROJECTION;

    /** The id of the album of the new screenshots folder (screenshots and recordings together), -1 when there is none. */
    public static long queryNewScreenshotsAlbumId() {
        try (Cursor cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(
                GalleryContract.Album.URI_ALL, new String[]{"_id"}, "localPath = ? COLLATE NOCASE",
                new String[]{Album.PATH_NEW_SCREENSHOTS}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
