/*
 * Copy task whose database step inserts a new cloud table row for the copied file and mirrors that
 * row into MediaManager inside one transaction. The row starts from the source item's copyable
 * columns and is then pointed at the target album and the new file.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.copy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Contracts;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Map;

public class GlobalCopyCloudTask extends GlobalBaseCopyTask {
    public GlobalCopyCloudTask(Context context, Cursor item, Map<Long, Long> failedResult, long albumId) {
        super(context, item, failedResult, albumId);
    }

    @Override
    public String getInvokerTag() {
        return "galleryAction_Method_GlobalCopyLocalTask";
    }

    @Override
    public long executeDB(SupportSQLiteDatabase db, MediaManager mediaManager, String sourceFile, long srcMediaStoreId) {
        // Public and then private copyable columns are taken from the source cursor row. The puts
        // that follow override any copied values with the target album, the source id as
        // localImageId, the new MediaStore id, localFlag 8 and the new file path.
        ContentValues values = Util.copyOf(Contracts.PUBLIC_COPYABLE_PROJECTION, mItem);
        values.putAll(Util.copyOf(Contracts.PRIVATE_COPYABLE_PROJECTION, mItem));
        values.put("localGroupId", mAlbumId);
        values.put("localImageId", mCloudId);
        values.put("media_store_file_id", srcMediaStoreId);
        values.put("localFlag", 8);
        values.put("localFile", sourceFile);

        long localId = 0;

        // The row insert and the MediaManager insert share one transaction.
        // setTransactionSuccessful runs only if both return normally; otherwise endTransaction
        // rolls the insert back and the exception propagates.
        db.beginTransactionNonExclusive();
        try {
            DefaultLogger.d("galleryAction_Method_GlobalCopyLocalTask", "COPY (GlobalCopyCloudTask) => inserts : %s", Util.desensitization(values));
            localId = db.insert("cloud", SQLiteDatabase.CONFLICT_NONE, values);
            DefaultLogger.d("galleryAction_Method_GlobalCopyLocalTask", "COPY (GlobalCopyCloudTask) => inserts finish id [%d]", localId);

            mediaManager.insert(localId, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


        // The returned id is what executeItem hands to FileHandleRecordHelper.recordFileCopy.
        return localId;
    }

}
