/*
 * Restores trashed items by moving each trashed file back into its recovery album folder and
 * registering it as a new cloud row. For each item, executeBatch checks that the trashed file
 * exists, that an album was resolved and that the needed storage permissions are granted, giving
 * -127 or -124 when a check fails. After a successful move it deletes the old cloud row, looks up
 * the new media store id, saves a fresh row through SaveToCloudUtil and records the item's own
 * cloud id as its result. All items share one FileOperation, and trash listeners are notified once
 * at the end.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.mix;

import android.content.Context;
import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.base.GlobalRecoveryBaseTask;
import com.miui.gallery.scanner.core.model.SaveParams;
import com.miui.gallery.scanner.utils.SaveToCloudUtil;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.PermissionAction;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.trash.TrashManager;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.MediaStoreUtils;
import com.miui.gallery.util.OperationProcessingMediaHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GlobalMixRecoveryTask extends GlobalRecoveryBaseTask {

    public GlobalMixRecoveryTask(Context context, List<GlobalCloudItem> globalItems, Map<Long, Long> allAlbumsMap) {
        super(context, globalItems, allAlbumsMap);
    }

    @Override
    public String getInvokerTag() {
        return "GlobalMixRecoveryTask";
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager manager, List<GlobalCloudItem> items) throws Exception {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Keyed by cloud id here, so lookups below use item.getCloudId().
        Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> allAlbums = initAndCheckRecoveryAlbum(db, items);
        // The FileOperation is shared by every item and is closed when the loop ends, even if an
        // exception is thrown.
        try (FileOperation opt = FileOperation.begin(getInvokerTag(), getInvokerTag())) {
            for (GlobalCloudItem item : items) {
                DocumentFile localFile = opt.getDocumentFile(item.getLocalFile(), IStoragePermissionStrategy.Permission.QUERY);
                // A missing trashed file is skipped without calling fillResult, so no result code
                // is recorded for that item here.
                if (localFile == null || !localFile.exists() || !localFile.isFile()) {
                    DefaultLogger.e(getInvokerTag(), "recovery mix no localfile [%s] - %s", item.getCloudId(), item.getLocalFile());
                    continue;
                }
                Pair<GlobalCloudItem, RecoveryAlbumItem> albumInfo = allAlbums.get(item.getCloudId());
                if (albumInfo == null) {
                    DefaultLogger.e(getInvokerTag(), "recovery mix no albumdir [%s] - %s", item.getCloudId(), item.getLocalFile());
                    fillResult(item.getCloudId(), -127L);
                    continue;
                }
                String rootFolderPath = albumInfo.second.folderPath;
                String targetFilePath = item.getLocalFile();
                // Passes whether the album id is -1000, which TrashManager uses when it chooses
                // the restored file name.
                String targetFileName = TrashManager.getTargetFileName(targetFilePath, item.getFileName(),
                        albumInfo.second.ablumId == -1000L);
                // Any non-empty result list counts as a permission failure, whichever permission
                // it concerns.
                boolean permissionErr = BaseMiscUtil.isValid(checkRecoveryPermission(opt, targetFilePath, BaseFileUtils.concat(rootFolderPath, targetFileName), rootFolderPath));
                if (permissionErr) {
                    DefaultLogger.e(getInvokerTag(), "recovery mix permission error [%s] - %s", item.getCloudId(), item.getLocalFile());
                    fillResult(item.getCloudId(), -124L);
                    continue;
                }
                // A null return means the move failed, which is reported as -101.
                String outPath = TrashManager.moveFileFromTrash(rootFolderPath, targetFileName, targetFilePath, item.getMixedDateTime());
                if (outPath != null) {
                    // The restored path is excluded from scanning because the cloud row is written
                    // below.
                    OperationProcessingMediaHelper.getInstance().addNoNeedScanItems(Collections.singletonList(outPath));
                    // The old row is deleted before the new media store id is looked up, so if
                    // that lookup fails the item ends with -101, its file already moved and its
                    // old row gone.
                    db.delete("cloud", "_id=" + item.getCloudId(), null);
                    FileHandleRecordHelper.recordFileDelete(item.getLocalFile(), getInvokerTag(), item.getCloudId(), 0, item.getMediaStoreFileId());
                    long newMediaStoreId = MediaStoreUtils.ensureQueryMediaIdByFilePath(mContext, outPath);
                    if (newMediaStoreId <= 0) {
                        DefaultLogger.e(getInvokerTag(), "recovery mix no mediastorefileid [%s] - %s", item.getCloudId(), item.getLocalFile());
                        fillResult(item.getCloudId(), -101L);
                        continue;
                    }
                    File saveFile = new File(outPath);
                    // The new row takes the item's own album id (not the recovery album id), uses
                    // the mixed date time for both modified and taken time, sets local flag -3,
                    // and marks the file hidden when its name starts with a dot.
                    SaveParams.Builder builder = new SaveParams.Builder().setSaveFile(saveFile)
                            .setSpecifiedModifiedTime(item.getMixedDateTime())
                            .setSpecifiedTakenTime(item.getMixedDateTime())
                            .setBulkNotify(true)
                            .setLocalFlag(-3)
                            .setAlbumId(item.getLocalGroupId())
                            .setFileName(item.getFileName())
                            .setMimeType(item.getMimetype())
                            .setIsTrashSecItemWithDot(saveFile.getName().startsWith("."))
                            .setSecretKey(item.getSecretKey())
                            .setMediaStoreFileId(newMediaStoreId).setCredible(true);
                    SaveToCloudUtil.saveToCloudDB(GalleryApp.sGetAndroidContext(), builder.build());
                    FileHandleRecordHelper.recordFileRecovery(item.getLocalFile(), outPath, getInvokerTag(), item.getCloudId(), 0, item.getMediaStoreFileId());
                    // On success the result is the item's cloud id itself, unlike the negative
                    // codes used for failures.
                    fillResult(item.getCloudId(), item.getCloudId());
                } else {
                    DefaultLogger.e(getInvokerTag(), "recovery mix move from trash error [%s] - %s - %s", item.getCloudId(),
                            item.getLocalFile(),
                            BaseFileUtils.concat(rootFolderPath, targetFileName));
                    fillResult(item.getCloudId(), -101L);
                }
            }
        }
        // All items are passed, including those that failed or were skipped.
        notifyTrashUpdate(items);
    }

    /**
     * Builds one permission check: delete on the source file, plus query and insert on the target
     * file when the recovery folder already exists, or insert-directory on the folder when it does
     * not. It returns the results, and the caller treats any non-empty list as a failure.
     */
    public final List<IStoragePermissionStrategy.PermissionResult> checkRecoveryPermission(FileOperation opt, String pFrom, String pTo, String recoveryAlbumPath) {
        PermissionAction permissionAction = opt.checkPermissionAction();
        permissionAction.add(pFrom, IStoragePermissionStrategy.Permission.DELETE);
        DocumentFile pRecoveryFolder = opt.getDocumentFile(recoveryAlbumPath, IStoragePermissionStrategy.Permission.QUERY_DIRECTORY);
        if (pRecoveryFolder != null && pRecoveryFolder.exists()) {
            permissionAction.add(pTo, IStoragePermissionStrategy.Permission.QUERY);
            permissionAction.add(pTo, IStoragePermissionStrategy.Permission.INSERT);
        } else {
            permissionAction.add(recoveryAlbumPath, IStoragePermissionStrategy.Permission.INSERT_DIRECTORY);
        }
        return permissionAction.getPermissionResult();
    }
}
