/*
 * Permanently removes an item from the trash bin in three ordered phases: deleting the trashed
 * file, cleaning its Cloud table row, and clearing data derived from the media. prepare() loads
 * mTrashBinItem by mTrashId, and all three phases read that item, so prepare must run before
 * execute. The inherited mIsCopy flag tells the file phase whether any file was moved into the
 * trash at all. execute reports success even when the file delete or the database delete fails;
 * those failures are only logged.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.assistant.manager.MediaFeatureManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.trash.SaveToTrashUtils;
import com.miui.gallery.ui.photoPage.ocr.OCRUtils;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

public class PurgeRemarkFileTask extends TrashRemarkFileTask {
    private static final String LOG_TAG = "PurgeRemarkFileTask";

    public PurgeRemarkFileTask(IRemarkInfo info) {
        super(info);
    }

    /**
     * Looks up the trash bin item and refuses to build the task when the lookup returns null, so
     * execute never runs against a missing item.
     */
    @Override
    public void prepare() throws IllegalArgumentException {
        mTrashBinItem = queryTrashBinItem();
        if (mTrashBinItem == null) {
            throw new IllegalArgumentException("can't find trashBinItem for trashId " + mTrashId);
        }
    }

    /**
     * The phases run in a fixed order: file, then database, then derived data. The returned true
     * does not reflect whether the file was actually deleted.
     */
    @Override
    public boolean execute(Context context) {
        handlePurgeFile();
        handlePurgeDb(context);
        handlePurgeFunction();
        return true;
    }

    /**
     * The trash bin entry is removed after every branch, including a failed or skipped delete, so
     * a purge never leaves the entry visible in the trash.
     */
    public final void handlePurgeFile() {
        try (FileOperation fileOperation = FileOperation.begin(LOG_TAG, "handlePurgeFile")) {
            if (mIsCopy) {
                // 此前是复制过去的，不用删文件
                DefaultLogger.d(LOG_TAG, "handlePurgeFile Trash{id[%s], cloudId[%s], trashFilePath[%s]} by copy => do nothing, success", mTrashBinItem.getId(), mTrashBinItem.getCloudId(), mTrashBinItem.getTrashFilePath());
            } else {
                if (TextUtils.isEmpty(mTrashBinItem.getTrashFilePath())) {
                    // 此前丢进回收站的时候没碰过源文件，所以这里不用删
                    DefaultLogger.d(LOG_TAG, "handlePurgeFile Trash{id[%s], cloudId[%s], trashFilePath[%s]} by move => empty trashFilePath, success", mTrashBinItem.getId(), mTrashBinItem.getCloudId(), mTrashBinItem.getTrashFilePath());
                } else {
                    DocumentFile currentTrashDocFile = fileOperation.getDocumentFile(mTrashBinItem.getTrashFilePath(), IStoragePermissionStrategy.Permission.DELETE);
                    boolean deleted = false;
                    if (currentTrashDocFile != null) {
                        // A trash file already inside the global trash album directory is deleted
                        // in place. A file stored anywhere else is first moved into that directory
                        // and then deleted there.
                        if (mTrashBinItem.getTrashFilePath().contains(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM)) {
                            deleted = currentTrashDocFile.delete();
                        } else {
                            // The hidden name is a dot plus the item's file name, placed in the
                            // trash album under primary storage. For example, "a.jpg" becomes
                            // ".a.jpg" in that directory.
                            String originTrashPathStr = StorageUtils.getPathInPrimaryStorage(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM + File.separator +
                                    "." + mTrashBinItem.getFileName());
                            // The delete target is looked up again at the new path after the move.
                            // Deletion is attempted only when the move succeeded and that lookup
                            // returned a file.
                            boolean moveSuccess = fileOperation.moveAction(mTrashBinItem.getTrashFilePath(), originTrashPathStr).run();
                            DocumentFile originTrashDocFile = fileOperation.getDocumentFile(originTrashPathStr, IStoragePermissionStrategy.Permission.DELETE);
                            if (moveSuccess && originTrashDocFile != null)
                                deleted = originTrashDocFile.delete();
                            else
                                DefaultLogger.e(LOG_TAG, "handlePurgeFile Trash purge from origin path[%s] failed", mTrashBinItem.getTrashFilePath());
                        }
                    } else {
                        DefaultLogger.e(LOG_TAG, "handlePurgeFile Trash{id[%s], cloudId[%s], trashFilePath[%s]} by move => trashFile is null, fail", mTrashBinItem.getId(), mTrashBinItem.getCloudId(), mTrashBinItem.getTrashFilePath());
                    }
                    DefaultLogger.d(LOG_TAG, "handlePurgeFile Trash{id[%s], cloudId[%s], trashFilePath[%s]} by move => delete trash file, %s", mTrashBinItem.getId(), mTrashBinItem.getCloudId(), mTrashBinItem.getTrashFilePath(), deleted ? "success" : "fail");
                }
            }
            // 回收站条目可以清掉了
            SaveToTrashUtils.removeTrashBinItem(mTrashBinItem);
        }
    }

    /**
     * The Cloud row is deleted only when a positive cloudId exists and no server id is recorded. A
     * row that has a server id has already been uploaded, so it is kept.
     */
    public final void handlePurgeDb(Context context) {
        if (mTrashBinItem.getCloudId() < 1) {
            // 防止异常情况下丢了 cloudId
            DefaultLogger.e(LOG_TAG, "handlePurgeDb Trash{id[%s], trashFilePath[%s]} => empty cloudId, skip delete cloud record",
                    mTrashBinItem.getId(), mTrashBinItem.getTrashFilePath());
        } else if (!TextUtils.isEmpty(mTrashBinItem.getCloudServerId())) {
            DefaultLogger.d(LOG_TAG, "handlePurgeDb Trash{id[%s], cloudId[%s], trashFilePath[%s]} => already sync to cloud, skip delete cloud record",
                    mTrashBinItem.getId(), mTrashBinItem.getCloudId(), mTrashBinItem.getTrashFilePath());
        } else {
            // 有 cloudId 但是没上云 => 本次变更只在本地回收站可见，本地删除后彻底消失 => 删 Cloud 表记录
            context.getContentResolver().delete(GalleryContract.Cloud.CLOUD_URI, "_id=?",
                    new String[]{String.valueOf(mTrashBinItem.getCloudId())});
        }
    }

    /**
     * A cloudId of zero or less skips all cleanup. Otherwise the work is posted to the work
     * handler, so it runs after this method returns and its outcome is not part of execute's
     * result.
     */
    public final void handlePurgeFunction() {
        if (mTrashBinItem.getCloudId() > 0) {
            // The OCR result is keyed by a rebuilt path: primary storage, then the item's album
            // path, then its file name. The item's trash location is not used here.
            ThreadManager.getWorkHandler().post(() -> {
                MediaFeatureManager.getInstance().onImageDelete(mTrashBinItem.getCloudId());
                MediaAndAlbumOperations.removeFromFavoritesById(mTrashBinItem.getCloudId());
                // OCR
                DefaultLogger.d(LOG_TAG, "remove OcrResult is : %s", OCRUtils.removeOcrResult(
                        BaseFileUtils.concat(StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(),
                                mTrashBinItem.getAlbumPath()), mTrashBinItem.getFileName())));
            });
        }
    }
}
