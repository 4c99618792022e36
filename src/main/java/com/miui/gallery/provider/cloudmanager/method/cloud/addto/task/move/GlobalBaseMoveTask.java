/*
 * Supplies the shared pre-move check for tasks in this package and marks them as moves, while each
 * concrete subclass adds its own database step. verify runs its guards in a fixed order:
 * post-processing for items with no server id, presence of the local file, recovery server status,
 * and finally the media conflict check. The first guard that fails returns its negative code. The
 * conflict result is passed through unless it is -102, -117, -118 or -116, which collapse to -1.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.move;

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

public abstract class GlobalBaseMoveTask extends GlobalBaseMoveCopyTask {
    public GlobalBaseMoveTask(Context context, Cursor cursor, Map<Long, Long> needVerifyAlbumMap, long newAlbumId) {
        super(context, cursor, needVerifyAlbumMap, newAlbumId);
    }

    @Override
    public long verify(SupportSQLiteDatabase db) throws StoragePermissionMissingException {
        // Only items with an empty mServerId go through the post-processing check, and any result
        // other than -111 falls through to the file check.
        if (TextUtils.isEmpty(mServerId)) {
            long result = new CheckPostProcessing(mContext, mLocalFile)
                    .run(db, null);
            if (result == -111L) {
                DefaultLogger.e("galleryAction_Method_GlobalBaseMoveTask",
                        "move verify in processing %s - %s",
                        mCloudId, mLocalFile);
                return result;
            }
        }
        // The FileOperation is opened only for the existence test and is closed before the status
        // and conflict checks run.
        try (FileOperation fo = FileOperation.begin("galleryAction_Method_GlobalBaseMoveTask",
                "GlobalBaseMoveTask_moveVerify")) {
            DocumentFile copyFileTo = fo.getDocumentFile(mLocalFile, IStoragePermissionStrategy.Permission.QUERY);
            // A null DocumentFile is treated like a file that does not exist, so both cases return
            // -128.
            boolean copySuc = copyFileTo != null && copyFileTo.exists();

            if (!copySuc) {
                DefaultLogger.e("galleryAction_Method_GlobalBaseMoveTask",
                        "move verify in no localfile %s - %s",
                        mCloudId, mLocalFile);
                return -128L;
            }
        }

        if ("recovery".equalsIgnoreCase(mServerStatus)) {
            DefaultLogger.e("galleryAction_Method_GlobalBaseMoveTask",
                    "move verify in recovery status %s - %s",
                    mCloudId, mLocalFile);
            return -115L;
        }

        long result = MediaConflict.verify(mFileName, mAlbumId, mCloudId, mSHA, db);
        // For example, a conflict result of -117 becomes -1, while -103 or any positive value is
        // returned to the caller unchanged.
        if (result != -102L
                && result != -117L
                && result != -118L
                && result != -116L) {
            return result;
        }
        return -1L;
    }

    @Override
    public boolean isMove() {
        return true;
    }
}
