package com.miui.gallery.provider.cloudmanager.method.album;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.IMethod;

import java.util.ArrayList;

/**
 * Makes one medium (extras "cover_id", a cloud table id) the chosen cover of an album (extras "album_id"): the
 * album row's coverId. The medium must be a row of the cloud table; the result holds "album_id", "cover_id" and
 * "result_code" (0 done, -1 no such album, -2 no such medium).
 */
public class DoReplaceAlbumCoverMethod implements IMethod {

    /** What a replacement did: the album, the new cover and the result code (0 done, negative on failure). */
    public static class DoReplaceAlbumCoverResult {
        public final long albumId;
        public final long coverId;
        public final int resultCode;

        public DoReplaceAlbumCoverResult(long albumId, long coverId, int resultCode) {
            this.albumId = albumId;
            this.coverId = coverId;
            this.resultCode = resultCode;
        }

        public boolean isSuccess() {
            return resultCode == 0;
        }

        public static DoReplaceAlbumCoverResult fromBundle(Bundle result) {
            return new DoReplaceAlbumCoverResult(result.getLong("album_id", -1L), result.getLong("cover_id", -1L),
                    result.getInt("result_code", -1));
        }
    }

    @Override
    public void doExecute(Context context, SupportSQLiteDatabase database, MediaManager mediaManager, String uuid,
                          Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) {
        long albumId = extras.getLong("album_id", -1L);
        long coverId = extras.getLong("cover_id", -1L);
        result.putLong("album_id", albumId);
        result.putLong("cover_id", coverId);
        if (!exists(database, "cloud", coverId)) {
            result.putInt("result_code", -2);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("coverId", coverId);
        int updated = database.update("album", SQLiteDatabase.CONFLICT_NONE, values, "_id=?",
                new Object[]{albumId});
        result.putInt("result_code", updated > 0 ? 0 : -1);
        if (updated > 0) {
            context.getContentResolver().notifyChange(GalleryContract.Album.URI, null, false);
        }
    }

    private static boolean exists(SupportSQLiteDatabase database, String table, long id) {
        try (Cursor cursor = database.query("SELECT _id FROM " + table + " WHERE _id=?", new Object[]{id})) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public boolean isNeedFileHandle() {
        return false;
    }
}
