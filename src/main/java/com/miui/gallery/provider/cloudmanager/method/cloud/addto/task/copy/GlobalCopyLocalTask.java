/*
 * Copy task whose executeDB adds a cloud table row for the copied file and the matching
 * MediaManager entry under one transaction. The row keeps the source item's copyable columns and
 * then points at the target album, the new path and its MediaStore id.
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

public class GlobalCopyLocalTask extends GlobalBaseCopyTask {
    public GlobalCopyLocalTask(Context context, Cursor item, Map<Long, Long> failedResult, long albumId) {
        super(context, item, failedResult, albumId);
    }

    @Override
    public String getInvokerTag() {
        return "galleryAction_Method_GlobalCopyLocalTask";
    }

    @Override
    public long executeDB(SupportSQLiteDatabase db, MediaManager mediaManager, String sourceFile, long srcMediaStoreId) {
        // The source row's public and private copyable columns form the base; the puts after them
        // override localGroupId, localImageId, media_store_file_id, localFlag (set to 8) and
        // localFile for the new copy.
        ContentValues values = Util.copyOf(Contracts.PUBLIC_COPYABLE_PROJECTION, mItem);
        values.putAll(Util.copyOf(Contracts.PRIVATE_COPYABLE_PROJECTION, mItem));
        values.put("localGroupId", mAlbumId);
        values.put("localImageId", mCloudId);
        values.put("media_store_file_id", srcMediaStoreId);
        values.put("localFlag", 8);
        values.put("localFile", sourceFile);

        long localId = 0;

        // A non-exclusive transaction wraps both inserts, so if MediaManager.insert throws, the
        // cloud row is rolled back at endTransaction.
        db.beginTransactionNonExclusive();
        try {
            DefaultLogger.d("galleryAction_Method_GlobalCopyLocalTask", "COPY (GlobalCopyLocalTask) => inserts : %s", Util.desensitization(values));
            localId = db.insert("cloud", SQLiteDatabase.CONFLICT_NONE, values);
            DefaultLogger.d("galleryAction_Method_GlobalCopyLocalTask", "COPY (GlobalCopyLocalTask) => inserts finish id [%d]", localId);
            mediaManager.insert(localId, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // executeItem records this id together with the source id and the MediaStore id as the
        // copy's file operation.
        return localId;
    }
}
