package com.miui.gallery.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The records of recently discovered media (table RecentDiscoveredMedia of the gallery's entity
 * database: the cloud id of a media item and when it was found). The daily cleanup job drops the
 * records whose media is no longer in the gallery.
 */
public class RecentDiscoveryMediaManager {
    private static final String TAG = "RecentDiscoveryMediaManager";

    /** One record: a media item (cloud _id) found at dateAdded. */
    public static class Record extends Entity {
        public long mMediaId;
        public long mDateAdded;

        @Override
        public String getTableName() {
            return "RecentDiscoveredMedia";
        }

        @Override
        public List<TableColumn> getTableColumns() {
            List<TableColumn> columns = new ArrayList<>();
            addColumn(columns, "mediaId", "INTEGER");
            addColumn(columns, "dateAdded", "INTEGER");
            return columns;
        }

        @Override
        public void onInitFromCursor(Cursor cursor) {
            mMediaId = getLong(cursor, "mediaId");
            mDateAdded = getLong(cursor, "dateAdded");
        }

        @Override
        public void onConvertToContents(ContentValues values) {
            values.put("mediaId", mMediaId);
            values.put("dateAdded", mDateAdded);
        }
    }

    /** Drops the records whose media row is gone or no longer shown; returns how many went. */
    public static int cleanupInvalidRecords() {
        GalleryEntityManager db = GalleryEntityManager.getInstance();
        List<Record> records = db.query(Record.class, null, null);
        if (records.isEmpty()) {
            return 0;
        }
        Set<Long> shown = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI_ALL,
                new String[]{"_id"}, null, null, null, (Cursor cursor) -> {
                    Set<Long> ids = new HashSet<>();
                    while (cursor != null && cursor.moveToNext()) {
                        ids.add(cursor.getLong(0));
                    }
                    return ids;
                });
        if (shown == null) {
            return 0;
        }
        int removed = 0;
        for (Record record : records) {
            if (!shown.contains(record.mMediaId) && db.delete(record)) {
                removed++;
            }
        }
        DefaultLogger.d(TAG, "cleanupInvalidRecords: %d of %d", removed, records.size());
        return removed;
    }
}
