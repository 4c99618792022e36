/*
 * Moves an item in a cloud album by inserting a new cloud row and then deleting the old one. The
 * new row holds the item's copyable columns, the target album, the new file path and the media
 * store id. Between the insert and the delete, favorites and virtual albums are re-pointed from
 * mCloudId to the new id. The database writes run in one non-exclusive transaction, and the
 * MediaManager cache is changed only after the matching database write succeeds. The method
 * returns the new row id, or -101 when the insert fails.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.move;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.biz.cardlicense.util.VirtualAlbumUtil;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Contracts;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Map;

public class GlobalMoveCloudTask extends GlobalBaseMoveTask {
    public GlobalMoveCloudTask(Context context, Cursor cursor, Map<Long, Long> needVerifyAlbumMap, long newAlbumId) {
        super(context, cursor, needVerifyAlbumMap, newAlbumId);
    }

    @Override
    public String getInvokerTag() {
        return "galleryAction_Method_GlobalMoveCloudTask";
    }

    @Override
    public long executeDB(SupportSQLiteDatabase db, MediaManager mediaManager, String targetPath, long fileId) {
        ContentValues cloudValue = new ContentValues();
        // localFlag is set before the two projection copies, so if either projection contains
        // localFlag, putAll replaces this 8 with the item's own value.
        cloudValue.put("localFlag", 8);
        cloudValue.putAll(Util.copyOf(Contracts.PUBLIC_COPYABLE_PROJECTION, mItem));
        cloudValue.putAll(Util.copyOf(Contracts.PRIVATE_COPYABLE_PROJECTION, mItem));
        // These keys are put after the copies, so they override any copied values: the source
        // album goes to fromLocalGroupId and the target album to localGroupId.
        cloudValue.put("fromLocalGroupId", mLocalGroupId);
        cloudValue.put("localGroupId", mAlbumId);
        cloudValue.put("media_store_file_id", fileId);
        cloudValue.put("localFile", targetPath);
        db.beginTransactionNonExclusive();
        long copyId;
        try {
            DefaultLogger.d("galleryAction_Method_GlobalMoveCloudTask", "MOVE (cloud album) => inserts : %s",
                    Util.desensitization(cloudValue));
            // The insert returns -1 on failure, so the copyId > 0 test below separates a new row
            // from a failed insert.
            copyId = db.insert("cloud", SQLiteDatabase.CONFLICT_NONE, cloudValue);
            DefaultLogger.d("galleryAction_Method_GlobalMoveCloudTask", "MOVE (cloud album) => inserts finish id [%d]",
                    copyId);
            if (copyId > 0) {
                // The cache entry is built from the same ContentValues as the new row, so the two
                // stay identical.
                mediaManager.insert(copyId, cloudValue);
                // 替换收藏夹中的 id
                if (checkFavoritesById(db, mCloudId)) {
                    DefaultLogger.d("galleryAction_Method_GlobalMoveCloudTask", "Move replace favoriate id : %s - %s",
                            mCloudId, copyId);
                    CloudUtils.replaceFavoritesById(mContext, mCloudId, copyId);
                }

                // 更新虚拟相册中的 cloud id
                VirtualAlbumUtil.replaceCloudId(mCloudId, copyId, db);

                // 删除原记录
                DefaultLogger.d("galleryAction_Method_GlobalMoveCloudTask", "Delete (cloud album) => delete : %s",
                        mCloudId);
                int deleteCount = db.delete("cloud",
                        "_id=?", new String[] { String.valueOf(mCloudId) });
                DefaultLogger.d("galleryAction_Method_GlobalMoveCloudTask", "Delete (cloud album) => delete : %s - %s",
                        mCloudId, deleteCount);
                // The cache entry is removed only when the database delete matched at least one
                // row.
                if (deleteCount > 0) {
                    mediaManager.delete("_id=?", new String[] { String.valueOf(mCloudId) });
                }
            } else {
                // A failed insert has written nothing, so the transaction can still be marked
                // successful, and the caller sees -101 instead of the insert's -1.
                copyId = -101L;
            }
            // Both branches reach this line. An exception skips it, so endTransaction rolls back
            // the insert and the delete.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return copyId;
    }
}
