/*
 * Removes cloud rows whose mimeType is image/vnd.dwg and whose serverId is NULL or empty, and
 * records each removed row's localFile through DeleteRecorder. A single query builds the _id list
 * and the DeleteRecord list in the same order. One delete by _id list then removes the rows, and
 * the records are written only after that delete returns. Every path returns null.
 */
package com.miui.gallery.provider.updater;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.deleterecorder.DeleteRecord;
import com.miui.gallery.util.deleterecorder.DeleteRecorder;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

public class GalleryDBUpdater156 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        String query = String.format("%s = '%s' AND (%s is NULL OR %s = '')", "mimeType", "image/vnd.dwg",
                "serverId", "serverId");
        // query local dirty records
        Cursor cursor = null;
        List<DeleteRecord> deleteRecords = new ArrayList<>();
        List<Long> cloudIds = new ArrayList<>();
        try {
            cursor = db.query(SupportSQLiteQueryBuilder.builder("cloud")
                    .columns(new String[]{"_id", "localFile"}).selection(query, null).create());
            if (cursor.moveToFirst()) {
                do {
                    long cloudId = cursor.getLong(0);
                    String localFile = cursor.getString(1);
                    // Each record pairs the row's localFile, which is null when that column is
                    // NULL, with the fixed values 95 and clear_local_dwg_record.
                    DeleteRecord deleteRecord = new DeleteRecord(95, localFile, "clear_local_dwg_record");
                    deleteRecords.add(deleteRecord);
                    cloudIds.add(cloudId);
                } while (cursor.moveToNext());
            } else {
                DefaultLogger.i("GalleryDBUpdater156", "no need to clear dirty dwg record");
                return null;
            }
        } catch (Exception e) {
            // A failed query is only logged; the empty check below then ends the step unless rows
            // were read before the failure.
            DefaultLogger.e("GalleryDBUpdater156", "query by local dwg mimeType error, [%s]", e.getMessage());
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }

        if (deleteRecords.isEmpty()) {
            DefaultLogger.i("GalleryDBUpdater156", "no need to clear dirty no local dwg cloud record matched");
            return null;
        }
        DefaultLogger.i("GalleryDBUpdater156", "found [%d] local dwg records to clear", deleteRecords.size());
        try {
            // The ids are joined into the SQL, so [3, 7] gives "_id IN (3,7)"; the returned count
            // is only logged.
            int deleteCount = db.delete("cloud", String.format("%s IN (%s)", "_id", TextUtils.join(",", cloudIds)), null);
            DefaultLogger.i("GalleryDBUpdater156", "delete [%d] local dwg cloud records", deleteCount);
            // If the delete throws, this line is skipped, so no delete records are written for
            // rows that may still exist.
            DeleteRecorder.getInstance().record(deleteRecords.toArray(new DeleteRecord[0]));
        } catch (Exception e) {
            DefaultLogger.e("GalleryDBUpdater156", "delete local dwg cloudIds error, [%s]", e.getMessage());
        }
        return null;
    }
}
