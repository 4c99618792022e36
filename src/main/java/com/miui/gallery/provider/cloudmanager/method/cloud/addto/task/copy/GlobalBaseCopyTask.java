/*
 * Supplies the copy-specific checks for the move/copy flow and keeps the source file in place by
 * reporting isMove as false. verify runs its checks in a fixed order and returns the first failing
 * code. The order is post-processing state for items without a server id, then presence of the
 * local file, then recovery server status, then media conflicts in the target album. Subclasses
 * still provide executeDB and the invoker tag.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.copy;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cloudmanager.CheckPostProcessing;
import com.miui.gallery.provider.cloudmanager.MediaConflict;
import com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.base.GlobalBaseMoveCopyTask;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Map;

/**
 * 继承 GlobalBaseMoveCopyTask 构造结构，提供复制操作的基本底层服务
 */
public abstract class GlobalBaseCopyTask extends GlobalBaseMoveCopyTask {
    public GlobalBaseCopyTask(Context context, Cursor item, Map<Long, Long> failedResult, long albumId) {
        super(context, item, failedResult, albumId);
    }

    @Override
    public long verify(SupportSQLiteDatabase db) throws StoragePermissionMissingException {
        // Only items with an empty server id go through CheckPostProcessing, and only its -111
        // result stops the copy; any other result falls through to the next checks.
        if (TextUtils.isEmpty(mServerId)) {
            CheckPostProcessing checkPostProcessing = new CheckPostProcessing(mContext, mLocalFile);
            long code = checkPostProcessing.run(db, null);
            if (code == -111L) {
                DefaultLogger.e("galleryAction_Method_GlobalBaseCopyTask", "copy verify in processing %s - %s", mCloudId, mLocalFile);
                return code;
            }
        }

        try (FileOperation fileOperation = FileOperation.begin("galleryAction_Method_GlobalBaseCopyTask", "GlobalBaseMoveTask_moveVerify")) {
            // The source must be visible as an existing document under QUERY permission; otherwise
            // -128 is returned before the status or conflict checks run.
            DocumentFile file = fileOperation.getDocumentFile(mLocalFile, IStoragePermissionStrategy.Permission.QUERY);
            if (file == null || !file.exists()) {
                DefaultLogger.e("galleryAction_Method_GlobalBaseCopyTask", "copy verify in no localfile %s - %s", mCloudId, mLocalFile);
                return -128L;
            }
        }


        long code;

        // The server status is compared case-insensitively, so any casing of "recovery" yields
        // -115.
        if ("recovery".equalsIgnoreCase(mServerStatus)) {
            DefaultLogger.e("galleryAction_Method_GlobalBaseCopyTask", "copy verify in recovery status %s - %s", mCloudId, mLocalFile);
            return -115L;
        }

        // MediaConflict.verify is given the file name, target album, source id and SHA. Its code
        // is returned unchanged except for the two values mapped to -1 below, and -1 lets
        // executeItem continue to the file copy.
        code = MediaConflict.verify(mFileName, mAlbumId, mCloudId, mSHA, db);

        if (code == -102L || code == -117L) {
            // 这两种冲突不阻止复制，按正常状态继续
            code = -1L;
        }

        return code;
    }

    @Override
    public boolean isMove() {
        return false;
    }
}
