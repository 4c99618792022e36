/*
 * Base for cloud album sets read from the database. Each cursor row becomes a MediaItem through
 * LoadCloudMediaItem.loadOrUpdate, rows are ordered newest first by mixedDateTime and then
 * exifDateTime, and the minimum-size argument is appended for the "to show" queries.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSetFromDB;
import com.miui.gallery.data.Path;
import com.miui.gallery.data.SqlSentenceGetter;
import com.miui.gallery.settings.PreferenceHelper;

import java.util.ArrayList;

public abstract class CloudMediaSetBase extends MediaSetFromDB {

    public CloudMediaSetBase(Path path, GalleryApp application, SqlSentenceGetter sqlSentenceGetter) {
        super(path, application, sqlSentenceGetter);
    }

    /**
     * The cursor must be non-null. Rows are appended to the caller's list, which is also returned,
     * and the cursor is closed even if loading a row throws, so the caller must not use it
     * afterwards.
     */
    protected ArrayList<MediaItem> loadMediaItems(ArrayList<MediaItem> items, Cursor cursor, Uri uri) {
        Utils.checkNotNull(cursor);
        try {
            while (cursor.moveToNext()) {
                MediaItem item = LoadCloudMediaItem.loadOrUpdate(uri, cursor);
                items.add(item);
            }
            return items;
        } finally {
            cursor.close();
        }
    }

    protected String getOrderClause() {
        return "mixedDateTime DESC , exifDateTime DESC ";
    }

    public boolean isLeafAlbum() {
        return true;
    }

    /**
     * Copies the arguments in order, then adds one slot at the end, which lines up with the
     * trailing "size > ?" placeholder.
     */
    protected static String[] sGetWhereArgsToShow(String[] whereArgsAll) {
        String[] result = new String[(whereArgsAll.length + 1)];
        for (int index = 0; index < whereArgsAll.length; index++) {
            result[index] = whereArgsAll[index];
        }
        // The extra trailing argument is the minimum file size filter
        result[whereArgsAll.length] = PreferenceHelper.sGetFilterMinSize();
        return result;
    }
}
