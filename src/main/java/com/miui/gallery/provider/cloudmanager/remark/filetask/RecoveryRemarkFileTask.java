/*
 * Restores a trashed media file to a target folder and points the database back at it. The source
 * path comes from mParentCloudParam, using its local file if present and its thumbnail otherwise.
 * The target folder and name come from mCloudParam. After a permission check, the file is copied
 * or moved, depending on mIsCopy, with name clashes resolved first. On success, the Cloud row gets
 * the new path and the trash bin row's trashFilePath is updated. On failure, a row with no server
 * id and no readable source file is deleted. Any exception makes the result false.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.DownloadPathHelper;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.handleFile.RecoverCacheManager;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.util.StorageUtil;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashManager;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.Locale;

public class RecoveryRemarkFileTask extends TrashRemarkFileTask {
    private static final String LOG_TAG = "RecoveryRemarkFileTask";

    public RecoveryRemarkFileTask(IRemarkInfo info) {
        super(info);
    }

    /**
     * Recovery is the whole task; its boolean becomes the task result.
     */
    @Override
    public boolean execute(Context context) {
        return handleFileRecovery(context);
    }

    /**
     * Returns false when the permission check fails or an exception is thrown. Otherwise it
     * returns true, including the case where the file could not be restored.
     */
    public final boolean handleFileRecovery(Context context) {
        try {
            ContentValues values = new ContentValues();
            // With neither a local file nor a thumbnail there is nothing to move, and the recovery
            // counts as successful.
            if (TextUtils.isEmpty(mParentCloudParam.getLocalFile()) && TextUtils.isEmpty(mParentCloudParam.getThumbNailFile())) {
                DefaultLogger.w(LOG_TAG, "handleFileRecovery: localFile and thumbnailFile is empty, just return success");
                return true;
            }
            String srcFileAbsPath;
            // The local file wins over the thumbnail. If the local file is empty and the thumbnail
            // is "x", the source is "x".
            if (!TextUtils.isEmpty(mParentCloudParam.getLocalFile()))
                srcFileAbsPath = mParentCloudParam.getLocalFile();
            else
                srcFileAbsPath = mParentCloudParam.getThumbNailFile();
            String srcFileFolderPath = BaseFileUtils.getParentFolderPath(srcFileAbsPath);

            String targetFolderPath;
            // Server type 2 with only a thumbnail sends the thumbnail to the cache folder. Other
            // non-secret items go to their album folder under primary storage, or to the storage
            // root when the album path equals the empty-relative-path key. Secret items go to the
            // secret album folder.
            if (mCloudParam.getServerType() == 2 && TextUtils.isEmpty(mParentCloudParam.getLocalFile())
                    && !TextUtils.isEmpty(mParentCloudParam.getThumbNailFile())) {
                // 只有视频缩略图，存到 cache 目录
                targetFolderPath = StorageUtils.getPathInPriorStorage("/Android/data/com.miui.gallery/cache/videoThumbnail");
            } else if (!mCloudParam.isSecret()) {
                if (StorageUtil.KEY_FOR_EMPTY_RELATIVE_PATH.equals(mCloudParam.getAlbumDirPath())) {
                    targetFolderPath = StorageUtils.getPrimaryStoragePath();
                } else {
                    targetFolderPath = StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(), mCloudParam.getAlbumDirPath());
                }
            } else
                targetFolderPath = StorageUtils.getPathInPriorStorage("MIUI/Gallery/cloud/secretAlbum");
            // The file name is decided before the conflict check, so a later timestamp postfix is
            // added to this name.
            String targetFileName = TrashManager.getTargetFileName(srcFileAbsPath, mCloudParam.getFileName(), mCloudParam.isSecret());
            String targetFilePathStr = targetFolderPath +
                    File.separator + targetFileName;
            DefaultLogger.d(LOG_TAG, "handleFileRecovery, ready to execute file => srcFilePath[%s], targetFilePath[%s]", srcFileAbsPath, targetFilePathStr);
            // The FileOperation is closed when the block exits, including the early
            // permission-failure return.
            try (FileOperation fileOperation = FileOperation.begin(LOG_TAG, "handleFileRecovery")) {
                // 返回的是校验不通过的项，非空即失败
                if (BaseMiscUtil.isValid(TrashManager.checkRecoveryPermission(srcFileAbsPath,
                        BaseFileUtils.concat(targetFolderPath, targetFileName), targetFolderPath))) {
                    DefaultLogger.e(LOG_TAG, "handleFileRecovery: checkRecoveryPermission failed");
                    return false;
                }
                boolean isMovedOrCopiedSuccess = false;
                // If the folder, source or name is empty, no copy or move is attempted, and the
                // method falls through to the failure handling below.
                if (!TextUtils.isEmpty(targetFolderPath)
                        && !TextUtils.isEmpty(srcFileAbsPath) && !TextUtils.isEmpty(targetFileName)) {
                    CheckAction srcCheckAction = fileOperation.checkAction(srcFileAbsPath);
                    if (srcCheckAction.run()) {
                        srcCheckAction.getDocumentFile().isFile();
                    }
                    // Checks insert permission on the target path and reports the result through
                    // throwPermissionResult; any exception this raises is caught below and returns
                    // false.
                    fileOperation.checkPermissionAction()
                            .add(targetFilePathStr, IStoragePermissionStrategy.Permission.INSERT)
                            .throwPermissionResult();
                    CheckAction targetCheckAction = fileOperation.checkAction(targetFilePathStr);
                    // When a file already exists at the target: a move within the same folder
                    // (case-insensitive) is treated as already done. Any other clash gets the
                    // current time in milliseconds appended to the name.
                    if (targetCheckAction.run() && targetCheckAction.getDocumentFile().isFile()) {
                        if (!mIsCopy && targetFolderPath.equalsIgnoreCase(srcFileFolderPath)) {
                            DefaultLogger.w(LOG_TAG, "handleFileRecovery: targetFileFolderPath is same as srcFileFolderPath => %s, skip move file", targetFolderPath);
                            isMovedOrCopiedSuccess = true;
                        } else {
                            DefaultLogger.w(LOG_TAG, "handleFileRecovery: name conflict, targetFilePath add timestamp");
                            targetFilePathStr = BaseFileUtils.concat(targetFolderPath, DownloadPathHelper.addPostfixToFileName(targetFileName, String.valueOf(System.currentTimeMillis())));
                        }
                    }
                    if (!isMovedOrCopiedSuccess) {
                        // The target path is marked before the file appears there, so the mark is
                        // already in place when the copy or move creates it.
                        this.markFilePathSkipScan(targetFilePathStr);

                        if (mIsCopy) {
                            isMovedOrCopiedSuccess = fileOperation.copyAction(srcFileAbsPath, targetFilePathStr).run();
                            DefaultLogger.d(LOG_TAG, "recovery(copy) => %s to %s %s", srcFileAbsPath, targetFilePathStr, isMovedOrCopiedSuccess ? "success" : "failed");
                        } else {
                            isMovedOrCopiedSuccess = fileOperation.moveAction(srcFileAbsPath, targetFilePathStr).run();
                            DefaultLogger.d(LOG_TAG, "recovery(move) => %s to %s %s", srcFileAbsPath, targetFilePathStr, isMovedOrCopiedSuccess ? "success" : "failed");
                        }
                    }

                    // The restored file's last-modified time is set to the item's mixed date time.
                    // A failure here is only left unlogged; it does not fail the recovery.
                    if (isMovedOrCopiedSuccess) {
                        if (fileOperation.setLastModifiedAction(targetFilePathStr, mCloudParam.getMixedDateTime()).run())
                            DefaultLogger.d(LOG_TAG, "setLastModifiedAction success");
                    } else {
                        DefaultLogger.e(LOG_TAG, "recovery => %s to %s failed", srcFileAbsPath, targetFilePathStr);
                    }
                }
                // Clearing the path on failure sends every later branch to the failure handling
                // and skips the recover-cache call.
                if (!isMovedOrCopiedSuccess) {
                    targetFilePathStr = null;
                }

                // The new path is written to the localFile or thumbnailFile column, depending on
                // which one mCloudParam has set.
                if (!TextUtils.isEmpty(targetFilePathStr)) {
                    if (!TextUtils.isEmpty(mCloudParam.getLocalFile()))
                        values.put("localFile", targetFilePathStr);
                    else
                        values.put("thumbnailFile", targetFilePathStr);

                    // localFlag is set to 8 only when it is not already 8, no server id is
                    // recorded, and the trash item is not an unsynced cloud move.
                    if (mCloudParam.getLocalFlag() != 8) {
                        if (TextUtils.isEmpty(mCloudParam.getServerId())
                                && mTrashBinItem.getFromCloudStatus() != TrashBinItem.FromCloudStatus.UNSYNCED_CLOUD_MOVE) {
                            DefaultLogger.w(LOG_TAG, "update cloud[%s] set localFlag from %s to %s",
                                    mCloudParam.getCloudId(), mCloudParam.getLocalFlag(), 8);
                            values.put("localFlag", 8);
                        }
                    }

                    context.getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values, "_id=?",
                            new String[]{String.valueOf(mCloudParam.getCloudId())});
                    // update trashFilePath
                    ContentValues trashValues = new ContentValues();
                    trashValues.put("trashFilePath", targetFilePathStr);
                    // The trash bin row is matched by its numeric id, so the value is inserted
                    // without quotes.
                    String trashBinSelection = String.format("%s = %s", "_id", mTrashId);
                    int updateTrashRow = GalleryEntityManager.getInstance().update(TrashBinItem.class, trashValues, trashBinSelection, null);
                    DefaultLogger.d(LOG_TAG, "update trashBin id[%s] set trashFilePath[%s] %s",
                            mTrashId, targetFilePathStr, updateTrashRow > 0 ? "success" : "failed");
                } else {
                    DefaultLogger.e(LOG_TAG, "handleFileRecovery: recoveryFilePath is empty");
                    // A server id means the item exists on the server, so the Cloud row is kept
                    // even though no local file was restored.
                    if (!TextUtils.isEmpty(mCloudParam.getServerId()))
                        // 即使本地文件没恢复成功，但是如果已经有 ServerId 了(证明已经上传过了)，就直接返回true，不再将记录删除
                        DefaultLogger.d(LOG_TAG, "no validate filePath, skip update cloud[%s] & serverId[%s], recovery success",
                                mCloudParam.getCloudId(), mCloudParam.getServerId());
                    else {
                        // The row is deleted only when the source cannot be found as a regular
                        // file. If the source still exists, the row is left as it is.
                        CheckAction trashFileCheckAction = fileOperation.checkAction(srcFileAbsPath);
                        if (!trashFileCheckAction.run() || !trashFileCheckAction.getDocumentFile().isFile()) {
                            // 没 ServerId，srcFile 也校验不过，只能直接把这条数据删掉了
                            DefaultLogger.e(LOG_TAG, "handleFileRecovery: checkTrashFileAction failed, delete local cloud[%s]", mCloudParam.getCloudId());
                            SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, String.format(Locale.US, "%s = '%s'", "_id", mCloudParam.getCloudId()), null);
                        }
                    }
                }

                // Only successful, non-secret recoveries are reported to the recover cache.
                if (!TextUtils.isEmpty(targetFilePathStr) && !mCloudParam.isSecret())
                    RecoverCacheManager.getInstance().recoverPath(targetFilePathStr);
            }
        } catch (Exception e) {
            // Any exception, including a failed permission check, is logged and turned into a
            // false result.
            DefaultLogger.e(LOG_TAG, "handleFileRecovery: ", e);
            return false;
        }
        return true;
    }
}
