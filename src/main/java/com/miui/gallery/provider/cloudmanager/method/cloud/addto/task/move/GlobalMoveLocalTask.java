/*
 * Moves an item in a local album in place. The existing cloud row keeps its _id but is updated
 * with the target album, the new path and media store id, and localFlag 8. The MediaManager cache
 * is updated inside the same transaction, and only when the update matched a row. The method
 * always returns mCloudId, even when no row was updated.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.move;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Map;

public class GlobalMoveLocalTask extends GlobalBaseMoveTask {

    public GlobalMoveLocalTask(Context context, Cursor cursor, Map<Long, Long> needVerifyAlbumMap, long newAlbumId) {
        super(context, cursor, needVerifyAlbumMap, newAlbumId);
    }

    @Override
    public String getInvokerTag() {
        return "galleryAction_Method_GlobalMoveLocalTask";
    }

    @Override
    public long executeDB(SupportSQLiteDatabase db, MediaManager mediaManager, String targetPath, long fileId) {
        ContentValues cloudValues = new ContentValues();
        cloudValues.put("localGroupId", mAlbumId);
        cloudValues.put("localFile", targetPath);
        cloudValues.put("media_store_file_id", fileId);
        cloudValues.put("localFlag", 8);
        cloudValues.put("localFile", targetPath);
        db.beginTransactionNonExclusive();
        try {
            DefaultLogger.d("galleryAction_Method_GlobalMoveLocalTask", "MOVE (local album) => update : %s",
                    Util.desensitization(cloudValues));
            int result = db.update("cloud",
                    SQLiteDatabase.CONFLICT_NONE, cloudValues, "_id=?",
                    new String[] { String.valueOf(mCloudId) });
            DefaultLogger.d("galleryAction_Method_GlobalMoveLocalTask",
                    "MOVE (local album) => update finish count [%d] id [%d]", result, mCloudId);
            // A result of 0 means no row has this _id, so the cache is left as it is.
            if (result > 0) {
                // fromLocalGroupId is added only after the database update, so the cache entry
                // records the source album but the database row does not.
                cloudValues.put("fromLocalGroupId", mLocalGroupId);
                mediaManager.update("_id=?",
                        new String[] { String.valueOf(mCloudId) }, cloudValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return mCloudId;
    }
}
