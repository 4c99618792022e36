/*
 * Restores a batch of trashed secret-album items. For each item it checks the local file, works
 * out the restored name, checks storage permissions and moves the file out of trash into the
 * secret album folder in the preferred storage. It then points the item's "cloud" row at the new
 * path, clears its deletion markers and records the recovery. An item that fails gets a negative
 * code through fillResult: -128 for a missing file, -124 for missing permission and -101 for a
 * failed move. The item is then skipped and the rest continue. After the loop, cloud and trash
 * update notifications go out once for the whole batch.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.secret;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.base.GlobalRecoveryBaseTask;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.trash.TrashManager;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Recovery task for the secret album; the base task supplies batching, fillResult and the notify
 * helpers.
 */
public class GlobalSecretRecoveryTask extends GlobalRecoveryBaseTask {

    public GlobalSecretRecoveryTask(Context context, List<GlobalCloudItem> items, Map<Long, Long> result) {
        super(context, items, result);
    }

    @Override
    public String getInvokerTag() {
        return "GlobalSecretRecoveryTask";
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager manager, List<GlobalCloudItem> batch) throws Exception {
        // A null or empty batch returns before the notifications, so nothing is announced for it.
        if (batch == null || batch.isEmpty()) {
            return;
        }
        // 恢复本地secret
        List<Long> ids = new ArrayList<>(batch.size());
        batch.forEach(item -> {
            // Each item gets its own FileOperation, which the try-with-resources closes even on
            // the early returns below.
            try (FileOperation op = FileOperation.begin("GlobalSecretRecoveryTask", "secretRecover")) {
                DocumentFile srcFile = op.getDocumentFile(item.getLocalFile(), IStoragePermissionStrategy.Permission.QUERY);
                // The source must exist as a regular file; a directory or an absent path fails the
                // item with -128 and leaves its row untouched.
                if (srcFile == null || !srcFile.exists() || !srcFile.isFile()) {
                    DefaultLogger.e("GlobalSecretRecoveryTask", "Recovery secret no localfile : %d - %s", item.getCloudId(), item.getLocalFile());
                    fillResult(item.getCloudId(), -128L);
                    return;
                }
                String recoverFileName;
                // Names starting with the trash marker are restored by dropping their first nine
                // characters, the marker's length: ".TRASHED_a.jpg" becomes "a.jpg".
                if (new File(item.getLocalFile()).getName().startsWith(".TRASHED_")) {
                    recoverFileName = new File(item.getLocalFile()).getName().substring(9);
                } else {
                    // Other names are resolved by TrashManager from the trashed path and the
                    // stored file name.
                    recoverFileName = TrashManager.getTargetFileName(item.getLocalFile(), item.getFileName(), true);
                }
                String targetDirectory = StorageUtils.getPathInPriorStorage("MIUI/Gallery/cloud/secretAlbum");
                // A non-empty result means permissions are still missing
                if (BaseMiscUtil.isValid(TrashManager.checkRecoveryPermission(item.getLocalFile(), BaseFileUtils.concat(targetDirectory, recoverFileName), targetDirectory))) {
                    fillResult(item.getCloudId(), -124L);
                    return;
                }
                // Only StoragePermissionMissingException is caught here. Any other exception from
                // the move, update or record leaves the forEach, so later items are not processed
                // and no notifications are sent.
                try {
                    String targetFilePath = TrashManager.moveFileFromTrash(targetDirectory, recoverFileName, item.getLocalFile(), item.getMixedDateTime());
                    // An empty or null path means the move failed, so -101 is recorded and the row
                    // is not updated.
                    if (TextUtils.isEmpty(targetFilePath)) {
                        fillResult(item.getCloudId(), -101L);
                        return;
                    }
                    ContentValues values = new ContentValues();
                    // The row is rewritten to the restored location, its delete and expire times
                    // are reset to 0 and serverStatus is cleared.
                    values.put("localFlag", 8);
                    values.put("delete_time", 0);
                    values.put("expire_time", 0);
                    values.putNull("serverStatus");
                    values.put("localFile", targetFilePath);

                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{String.valueOf(item.getCloudId())};
                    // The update is keyed by the item's cloud id. A successful item gets no
                    // fillResult call here.
                    db.update("cloud", SQLiteDatabase.CONFLICT_NONE, values, selection, selectionArgs);
                    // The old trash path and the new target path are logged only after the row
                    // update has run.
                    FileHandleRecordHelper.recordFileRecovery(item.getLocalFile(), targetFilePath,
                            getInvokerTag(), item.getCloudId(), 0L, item.getMediaStoreFileId());
                } catch (StoragePermissionMissingException e) {
                    fillResult(item.getCloudId(), -124L);
                }
            }
        });
        // Notifications cover the whole batch, including items that failed above.
        notifyCloudUpdate(db, batch);
        notifyTrashUpdate(batch);
    }
}
