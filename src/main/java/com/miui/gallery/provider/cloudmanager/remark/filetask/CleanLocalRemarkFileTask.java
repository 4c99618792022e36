/*
 * Deletes a media item's file and then its database row. The local file is removed when present,
 * otherwise the thumbnail, through permission-aware document access. The row is then deleted from
 * the share or cloud table according to the media kind. It relies on CloudRemarkFileTask.prepare
 * having filled mCloudParam before execute runs.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.deleterecorder.DeleteRecord;
import com.miui.gallery.util.deleterecorder.DeleteRecorder;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

/**
 * 作用: 删除图片文件和数据库记录
 */
public class CleanLocalRemarkFileTask extends CloudRemarkFileTask {

    private static final String TAG = "CleanLocalRemarkFileTask";

    public CleanLocalRemarkFileTask(IRemarkInfo remarkInfo) {
        super(remarkInfo);
    }

    @Override
    public boolean execute(Context context) {
        // The file goes first, and the row is deleted even when no file was found or the file
        // delete failed.
        handleCleanFile();
        handleCleanDb(context);
        // The result is true in every case; failures in either step only show in the log.
        return true;
    }

    public final void handleCleanFile() {
        String srcFilePath;
        String fieldName;
        // Prefers the local file, and fieldName records which column the deleted path came from
        // for the delete record.
        if (TextUtils.isEmpty(mCloudParam.getLocalFile())) {
            // 没有原图时删除缩略图
            srcFilePath = mCloudParam.getThumbNailFile();
            fieldName = "ThumbnailFile";
        } else {
            srcFilePath = mCloudParam.getLocalFile();
            fieldName = "LocalFile";
        }
        // When both paths are empty there is nothing to delete, but handleCleanDb still removes
        // the row.
        if (TextUtils.isEmpty(srcFilePath)) {
            DefaultLogger.d(TAG, "handleCleanFile: srcFilePath is empty");
            return;
        }
        String srcFileDirPath = new File(srcFilePath).getParent();
        if (TextUtils.isEmpty(srcFileDirPath)) {
            DefaultLogger.d(TAG, "handleCleanFile: srcFileDirPath is empty");
            return;
        }
        // 采用SAF方式删除
        try (FileOperation operation = FileOperation.begin(TAG, "handleCleanFile")) {
            DocumentFile deleteDocFile = operation.getDocumentFile(srcFilePath,
                    IStoragePermissionStrategy.Permission.DELETE);
            // A missing file is skipped silently, and only a successful delete is recorded with
            // DeleteRecorder.
            if (deleteDocFile != null && deleteDocFile.exists()) {
                if (deleteDocFile.delete()) {
                    DefaultLogger.d(TAG, "handleCleanFile: delete srcFile[%s] success", srcFilePath);
                    DeleteRecorder.getInstance().record(new DeleteRecord(59, srcFilePath, TAG, fieldName));
                } else {
                    DefaultLogger.e(TAG, "handleCleanFile: delete srcFile[%s] failed, check SAF", srcFilePath);
                }
            }
        }
    }

    public final void handleCleanDb(Context context) {
        // Deletes by the cloud id read into the param, so for media shared by others the share
        // table row is removed.
        int deleteNum = context.getContentResolver().delete(
                mCloudParam.isOtherShareMedia() ? GalleryContract.ShareImage.SHARE_URI : GalleryContract.Cloud.CLOUD_URI,
                "_id=?",
                new String[] {String.valueOf(mCloudParam.getCloudId())});
        // A count of zero means no row matched that id; it is logged but does not change what
        // execute returns.
        if (deleteNum > 0) {
            DefaultLogger.d(TAG, "handleCleanDb: delete cloudDb[%s] success", mCloudParam.getCloudId());
        } else {
            DefaultLogger.e(TAG, "handleCleanDb: delete cloudDb[%s] fail", mCloudParam.getCloudId());
        }
    }
}
