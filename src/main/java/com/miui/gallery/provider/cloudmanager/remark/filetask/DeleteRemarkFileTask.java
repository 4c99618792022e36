/*
 * Deletes the file behind a cloud or shared-album record as one step of a remark operation.
 * execute chooses by mCloudParam.isOtherShareMedia. Shared media has its file removed outright.
 * Owned media goes through handleDeleteOwner, which moves or copies the file into the trash bin
 * directory under a dot-prefixed name. After a successful file step, the trash bin row from
 * getTrashBinItem is inserted or updated, and handleCloud points the cloud row at the new trash
 * path. Paths come from mParentCloudParam first and mCloudParam second, and mIsCopy switches
 * moving for copying.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.utils.DownloadPathHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.trash.SaveToTrashUtils;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashManager;
import com.miui.gallery.trash.TrashUtils;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.deleterecorder.DeleteRecord;
import com.miui.gallery.util.deleterecorder.DeleteRecorder;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

public class DeleteRemarkFileTask extends CloudRemarkFileTask {
    /**
     * Besides the log tag, this is stored as the invoker tag of every item built by
     * getTrashBinItem.
     */
    private static final String TAG = "DeleteRemarkFileTask";

    public DeleteRemarkFileTask(IRemarkInfo parent) {
        super(parent);
    }

    @Override
    public boolean execute(Context context) {
        // Shared-album items skip the trash bin; only owner media gets a trash entry and a rewrite
        // of its cloud row.
        if (mCloudParam.isOtherShareMedia()) {
            return handleDeleteShare(context);
        } else {
            return handleDeleteOwner(context);
        }
    }

    /**
     * Prefers the parent's local file, then this record's thumbnail. It returns true without
     * touching disk in copy mode or when no path is known; otherwise the result is whether the
     * delete action succeeded.
     */
    public final boolean handleDeleteShare(Context context) {
        String filePath = mParentCloudParam.getLocalFile();
        if (StringUtils.isEmpty(filePath)) {
            filePath = mCloudParam.getThumbNailFile();
        }
        DefaultLogger.d(TAG, "handleDeleteShare => filePath[%s], shareCloudId[%s]", filePath, mCloudId);

        // A copy leaves the shared source in place, so there is nothing to delete.
        if (mIsCopy) {
            DefaultLogger.d(TAG, "handleDeleteShare shareCloudId[%s] filePath[%s] by copy => do nothing, success",
                    mCloudId, filePath);
            return true;
        }

        if (TextUtils.isEmpty(filePath)) {
            DefaultLogger.d(TAG, "handleDeleteShare shareCloudId[%s] => filePath is empty, success", mCloudId);
            return true;
        }

        boolean result;
        // try-with-resources closes the FileOperation after its single delete action.
        try (FileOperation fileOperation = FileOperation.begin(TAG, "handleDeleteShare")) {
            result = fileOperation.deleteAction(filePath).run();
        }
        if (result) {
            DefaultLogger.d(TAG, "handleDeleteShare shareCloudId[%s] filePath[%s] => delete file success", mCloudId, filePath);
        } else {
            DefaultLogger.e(TAG, "handleDeleteShare shareCloudId[%s] filePath[%s] => delete file failed", mCloudId, filePath);
        }
        return result;
    }

    /**
     * Returns true early, without touching the cloud row, when no path is known or when the trash
     * file exists and the source is already gone. Otherwise success needs both the file step and
     * handleCloud.
     */
    public final boolean handleDeleteOwner(Context context) {
        TrashBinItem tbl = getTrashBinItem(context);
        String originFilePath = mParentCloudParam.getLocalFile();
        // A null or empty path falls back to mCloudParam's local file before the thumbnail
        // fallback below.
        if (StringUtils.isEmpty(originFilePath)) {
            originFilePath = mCloudParam.getLocalFile();
        }
        // isOrigin marks whether the chosen path is the full file (1) or a thumbnail (0);
        // handleCloud reads it to pick which column receives the trash path.
        tbl.setIsOrigin(1);
        if (StringUtils.isEmpty(originFilePath)) {
            originFilePath = mParentCloudParam.getThumbNailFile();
            // Here only an empty string, not null, switches to this record's own thumbnail.
            if ("".equals(originFilePath)) {
                originFilePath = mCloudParam.getThumbNailFile();
            }
            tbl.setIsOrigin(0);
        }

        // With no file path, only a trash bin row is written, and only if none exists yet (id
        // below 1); the method still reports success.
        if (TextUtils.isEmpty(originFilePath)) {
            DefaultLogger.e(TAG, "handleFileToTrash: originFilePath is empty");
            if (tbl.getId() < 1) {
                tbl.setInvokerTag(getInvoker());
                SaveToTrashUtils.saveToTrashDB(tbl);
            }
            return true;
        }

        String fileName = BaseFileUtils.getFileName(originFilePath);
        // Trash files carry a leading dot, so IMG_1.jpg becomes .IMG_1.jpg under the trash bin
        // path; a name already starting with a dot is kept as is.
        if (!fileName.startsWith(".")) {
            fileName = "." + fileName;
        }
        String targetFilePath = BaseFileUtils.concat(TrashManager.getTrashBinPath(), fileName);
        DefaultLogger.d(TAG, "handleFileToTrash, ready to execute file => originFilePath[%s] targetTrashPath[%s]",
                originFilePath, targetFilePath);
        boolean dealFileResult = false;
        try (FileOperation fileOperation = FileOperation.begin(TAG, "handleFileToTrash")) {
            DefaultLogger.d(TAG, "handleFileToTrash: check if originFile already in trash => mIsCopy = %b, originFilePath = %s",
                    mIsCopy, originFilePath);
            // A file already in the global trash is not moved again, and its current path becomes
            // the trash path. In copy mode this check is skipped and a new copy is made.
            if (!mIsCopy && TrashUtils.isGlobalTrashFile(originFilePath)) {
                DefaultLogger.w(TAG, "handleFileToTrash: originFilePath[%s] is already in trash", originFilePath);
                dealFileResult = true;
                targetFilePath = originFilePath;
            }
            if (!dealFileResult) {
                CheckAction checkTrashPathExistResult = fileOperation.checkAction(targetFilePath);
                // A regular file already at the target with no source left counts as done. If the
                // source still exists, a current-millis postfix is added to the target name so the
                // existing trash file is not overwritten.
                if (checkTrashPathExistResult.run() &&
                        checkTrashPathExistResult.getDocumentFile().isFile()) {
                    if (!fileOperation.checkAction(originFilePath).run()) {
                        DefaultLogger.d(TAG, "handleFileToTrash: targetTrashPath[%s] exist and originFilePath[%s] not exist, delete success",
                                targetFilePath, originFilePath);
                        return true;
                    }
                    // did this for avoiding conflict
                    targetFilePath = BaseFileUtils.concat(TrashManager.getTrashBinPath(),
                            DownloadPathHelper.addPostfixToFileName(fileName, String.valueOf(System.currentTimeMillis())));
                    DefaultLogger.w(TAG, "handleFileToTrash: targetTrashPath[%s] is exist," +
                                    " add timestamp to targetTrashPath[%s]", BaseFileUtils.concat(TrashManager.getTrashBinPath(), fileName),
                            targetFilePath);
                }

                // markFilePathSkipScan is called on the final target path before the copy or move
                // writes to it.
                markFilePathSkipScan(targetFilePath);

                if (mIsCopy) {
                    dealFileResult = fileOperation.copyAction(originFilePath, targetFilePath).run();
                    DefaultLogger.d(TAG, "delete(copy) => %s to %s %s", originFilePath, targetFilePath, dealFileResult ? "success" : "fail");
                } else {
                    File originFile = new File(originFilePath);
                    File targetFile = new File(targetFilePath);
                    // When source and target share a directory, nothing is moved and the source
                    // path is kept as the trash path.
                    if (!isInSameFileDir(originFile, targetFile)) {
                        dealFileResult = fileOperation.moveAction(originFilePath, targetFilePath).run();
                        DefaultLogger.d(TAG, "delete(move) => %s to %s %s", originFilePath, targetFilePath, dealFileResult ? "success" : "fail");
                        DefaultLogger.d("galleryDeleteToTrash", "delete(move) => %s to %s %s", originFilePath, targetFilePath, dealFileResult ? "success" : "fail");
                    } else {
                        DefaultLogger.w(TAG, "handleFileToTrash: originFilePath and targetTrashPath is same");
                        dealFileResult = true;
                        targetFilePath = originFilePath;
                    }
                }
            }
        }

        // Only after a successful file step is the deletion recorded and the trash row filled with
        // the new path and album. An existing row (id above 0) is updated; otherwise a new one is
        // inserted.
        if (dealFileResult) {
            DeleteRecorder.getInstance().record(new DeleteRecord(40, originFilePath, getInvoker()));
            tbl.setTrashFilePath(targetFilePath);
            tbl.setAlbumName(mCloudParam.getAlbumName());
            tbl.setAlbumPath(mCloudParam.getAlbumDirPath());
            if (tbl.getId() > 0) {
                SaveToTrashUtils.updateTrashBinItem(tbl);
            } else {
                SaveToTrashUtils.saveToTrashDB(tbl);
            }
        }
        // Short-circuit evaluation means handleCloud runs only when the file step succeeded.
        return dealFileResult && handleCloud(context, tbl);
    }

    /**
     * Clears one of localFile and thumbnailFile and writes the trash path into the other, chosen
     * by isOrigin. The update targets the share or cloud table row whose _id is mCloudParam's
     * cloud id. Returns false when the item's cloud id is below 1, and otherwise true only if at
     * least one row changed.
     */
    public final boolean handleCloud(Context context, TrashBinItem tbl) {
        if (tbl.getCloudId() < 1) {
            DefaultLogger.e(TAG, "handleCloud: cloudId is empty");
            return false;

        }
        ContentValues value = new ContentValues();
        if (tbl.getIsOrigin() == 1) {
            value.putNull("thumbnailFile");
            value.put("localFile", tbl.getTrashFilePath());
        } else {
            value.putNull("localFile");
            value.put("thumbnailFile", tbl.getTrashFilePath());
        }
        int updateResult;
        if (mCloudParam.isOtherShareMedia()) {
            updateResult = context.getContentResolver().update(
                    GalleryContract.ShareImage.SHARE_URI,
                    value,
                    String.format("%s = %s", "_id", mCloudParam.getCloudId()),
                    null);
        } else {
            updateResult = context.getContentResolver().update(
                    GalleryContract.Cloud.CLOUD_URI,
                    value,
                    String.format("%s = %s", "_id", mCloudParam.getCloudId()),
                    null);
        }
        return updateResult > 0;
    }

    /**
     * Reuses the trash bin row named by the remark info's trash id when the query finds it; a
     * trash id below 1 skips the query entirely. Otherwise it builds a new item from mCloudParam,
     * with the current time as delete time and the signed-in account name as creator when there is
     * one. The cursor is closed on every path.
     */
    public final TrashBinItem getTrashBinItem(Context context) {
        long trashId = getRemarkInfo().getTrashId();
        Cursor cursor = (trashId < 1) ? null : context.getContentResolver().query(
                GalleryContract.TrashBin.TRASH_BIN_URI,
                GalleryContract.TrashBin.PROJECTION,
                "_id = " + trashId,
                null,
                "_id DESC");
        TrashBinItem tbl;
        // moveToFirst is false for an empty result, so a trash id that matches no row also leads
        // to a fresh item.
        if (cursor != null && cursor.moveToFirst()) {
            tbl = TrashBinItem.transFromFullProjectCursor(cursor);
        } else {
            tbl = new TrashBinItem(
                    mCloudParam.getFileName(),
                    mCloudParam.getCloudId(),
                    mCloudParam.getServerId(),
                    mCloudParam.getSha1(),
                    mCloudParam.getLocalGroupId(),
                    mCloudParam.getAlbumName(),
                    mCloudParam.getServerAlbumId(),
                    mCloudParam.getAlbumDirPath(),
                    mCloudParam.getAlbumAttributes(),
                    mCloudParam.getSize());
            tbl.setDuration(mCloudParam.getDuration());
            tbl.setDeleteTime(System.currentTimeMillis());
            tbl.setImageHeight(mCloudParam.getHeight());
            tbl.setImageWidth(mCloudParam.getWidth());
            tbl.setOrientation(mCloudParam.getOrientation());
            tbl.setMimeType(mCloudParam.getMimetype());
            tbl.setMicroPath(mCloudParam.getMicroThumbFile());
            tbl.setServerTag(mCloudParam.getServerTag());
            tbl.setMixedDateTime(mCloudParam.getMixedDateTime());
            tbl.setSecretKey(mCloudParam.getSecretKey());
            // An unsynced move (localFlag 5) gets its flag back on recovery (RecoveryLocal).
            tbl.setFromCloudStatus(mCloudParam.getLocalFlag());
            if (AccountCache.getAccount() != null) {
                tbl.setCreatorId(AccountCache.getAccount().name);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // The tag is set on reused and new items alike; the empty-path branch in handleDeleteOwner
        // replaces it with getInvoker before saving.
        tbl.setInvokerTag(TAG);
        DefaultLogger.d(TAG, "getTrashBinItem: param trashId[%s], query result trashId[%s]",
                trashId, tbl.getId());
        return tbl;
    }
}
