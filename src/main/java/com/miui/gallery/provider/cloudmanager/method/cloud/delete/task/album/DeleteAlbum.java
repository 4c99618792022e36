/*
 * Marks an album as deleted after sending the cloud rows that belong to it through the shared
 * delete method. run first checks that the album may be deleted. It then collects the cloud ids
 * whose localGroupId equals the album id and hands them to DeleteMethod with the delete reason,
 * after which it notifies the media observers. Last, it drops the album from the album cache and
 * sets its localFlag to 2. When the album row is missing or not unique, or its column 8 holds a
 * system group id, run returns 0 without changing anything.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.album;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.model.AlbumConstants;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Contracts;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.DeleteMethod;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

public class DeleteAlbum {

    public Context mContext;
    /**
     * Album row _id. It is also matched against cloud.localGroupId to find the album's items.
     */
    public long mAlbumId;
    /**
     * Passed to DeleteMethod as extra_delete_reason.
     */
    public int mDeleteReason;

    public DeleteAlbum(Context context, SupportSQLiteDatabase database, ArrayList<Long> pathList, long albumId, int deleteReason, boolean removeDuplicated) {
        mContext = context;
        mAlbumId = albumId;
        mDeleteReason = deleteReason;
    }

    /**
     * Returns the row count reported by the album update. It returns 0, with no deletion, cache
     * change or notification, when isNotSupportDeleteAlbum says no.
     */
    public final long run(SupportSQLiteDatabase database, MediaManager mediaManager) throws Exception {
        if (isNotSupportDeleteAlbum(database)) {
            return 0;
        }

        // When the album has no cloud rows, the list is empty: the delete stage and its
        // notifications are skipped, but the album itself is still flagged below.
        List<Long> idList = queryCloudCursor(database);
        if (BaseMiscUtil.isValid(idList)) {
            Bundle bundle = new Bundle();
            // These bundle keys are the arguments DeleteMethod reads: the ids of the album's cloud
            // rows and the reason given to this task.
            bundle.putInt("delete_by", 0);
            bundle.putLongArray("extra_ids", MiscUtil.ListToArray(idList));
            bundle.putInt("extra_delete_reason", mDeleteReason);
            DeleteMethod deleteMethod = new DeleteMethod();
            deleteMethod.execute(mContext, database, mediaManager, null, bundle);
            // delete cloud, album
            ContentResolver resolver = mContext.getContentResolver();
            resolver.notifyChange(GalleryContract.Cloud.CLOUD_URI, null, 32768);
            resolver.notifyChange(GalleryContract.Media.URI, null, 32768);
            resolver.notifyChange(GalleryContract.Media.URI_OWNER_ALBUM_DETAIL_MEDIA, null, 32768);
            resolver.notifyChange(GalleryContract.Media.URI_OTHER_ALBUM_MEDIA, null, 32768);
        }

        ContentValues cv = new ContentValues();
        // Same localFlag value the cloud delete tasks write when they move items to the trash.
        cv.put("localFlag", 2);

        // The cache entry is removed before the database update, so it is gone even if the update
        // matches no row.
        AlbumCacheManager.getInstance().delete("_id=?", new String[]{String.valueOf(mAlbumId)});
        long updated = database.update("album", SQLiteDatabase.CONFLICT_NONE, cv, "_id=?", new String[]{String.valueOf(mAlbumId)});
        // The album lists hear that the album is gone.
        mContext.getContentResolver().notifyChange(GalleryContract.Album.URI, null, 32768);
        return updated;
    }

    /**
     * Returns true, meaning do not delete, when the query does not yield exactly one row, or when
     * column 8 holds a group id that Album.isSystemAlbum accepts. A null column 8 means the album
     * may be deleted.
     */
    public final boolean isNotSupportDeleteAlbum(SupportSQLiteDatabase database) {
        Cursor localAlbumCursor = null;
        try {
            localAlbumCursor = database.query(SupportSQLiteQueryBuilder.builder("album")
                    .columns(AlbumConstants.DB_REAL_PROJECTION)
                    .selection("_id = ?", new String[]{String.valueOf(mAlbumId)})
                    .create());
            if (localAlbumCursor != null && localAlbumCursor.getCount() == 1) {
                localAlbumCursor.moveToFirst();
                if (localAlbumCursor.isNull(8)) {
                    return false;
                }
                // The group id is compared as text, so a stored value of 5 is passed as "5".
                String localGroupId = String.valueOf(localAlbumCursor.getLong(8));
                return Album.isSystemAlbum(localGroupId);
            }
        } finally {
            localAlbumCursor.close();
        }
        return true;
    }

    /**
     * Returns column 0 of Contracts.PROJECTION for each cloud row whose localGroupId equals the
     * album id. The list is empty, never null, when nothing matches.
     */
    public final List<Long> queryCloudCursor(SupportSQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.query(SupportSQLiteQueryBuilder.builder("cloud")
                    .columns(Contracts.PROJECTION)
                    .selection("localGroupId=?", new String[]{String.valueOf(mAlbumId)})
                    .create());
            List<Long> ids = new ArrayList<>();
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                // A count above zero guarantees a first row, so the do-while reads it before
                // advancing and stops when moveToNext returns false.
                cursor.moveToFirst();
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            return ids;
        } finally {
            cursor.close();
        }
    }
}
