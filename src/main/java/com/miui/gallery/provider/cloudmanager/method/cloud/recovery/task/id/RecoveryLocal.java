/*
 * Recovers one trash item of LOCAL type. If a cloud row already exists for the index, it queues an
 * update matched by _id, picking the new localFlag from the current one. Otherwise it saves the
 * trash file as a new cloud row through recoveryLocalItem. Each branch records its results on the
 * shared RecoveryOperationData. Cloud ids added to updateIds are later reinserted into the media
 * cache by executeBatch.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.id;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.BaseRecoveryById;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.batch.RecoveryOperationData;
import com.miui.gallery.provider.cloudmanager.remark.info.RemarkInfoFactory;
import com.miui.gallery.scanner.core.model.OwnerAlbumEntry;
import com.miui.gallery.scanner.core.model.SaveParams;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;
import com.miui.gallery.scanner.utils.SaveToCloudUtil;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.Set;

public class RecoveryLocal extends BaseRecoveryById {


    public RecoveryLocal(Context context, int index, Set<Long> recoveringSet,TrashBinItem trashBinItem,RecoveryOperationData data) {
        super(context,index,recoveringSet,trashBinItem,data);
    }

    @Override
    public long executeRecovery() {
        RecoveryOperationData.RecoveryCloudItem recoveryCloudItem = mData.cloudItemMap.get(mIndex);
        TrashBinItem trashBinItem = mData.trashBinItemMap.get(mIndex);
        ContentValues values;
        OwnerAlbumEntry entry = mData.albumEntryMap.get(trashBinItem.getAlbumPath());
        // A non-null cloud item means a cloud row for this item still exists; null means one must
        // be created from the trash file.
        if (recoveryCloudItem != null) {
            DefaultLogger.fd("RecoveryLocal", "recoveryCloudItem not null, update cloudId[%s] for path[%s]", recoveryCloudItem.cloudId, trashBinItem.getTrashFilePath());
            // localFlag -3 becomes 8 and the cloud id goes into updateIds. For 8 or 7, only the
            // trash row is marked. Any other value outside 2 and -1 queues nothing, but the
            // favorite check below still runs.
            if (2 != recoveryCloudItem.localFlag &&
                    -1 != recoveryCloudItem.localFlag) {
                if (-3 == recoveryCloudItem.localFlag) {
                    values = new ContentValues();
                    values.put("localFlag", 8);
                    mData.updateResult.add(ContentProviderOperation.newUpdate(GalleryCloudUtils.CLOUD_URI)
                            .withValues(values)
                            .withSelection("_id" + "=" + recoveryCloudItem.cloudId, null)
                            .build());
                    mData.updateIds.add(recoveryCloudItem.cloudId);
                    mData.delTrashItemIds.add(trashBinItem.getId());
                } else if (8 == recoveryCloudItem.localFlag ||
                        7 == recoveryCloudItem.localFlag) {
                    mData.delTrashItemIds.add(trashBinItem.getId());
                }
            } else {
                String path = trashBinItem.getTrashFilePath();
                values = new ContentValues();
                // An unsynced cloud move restores the enum's own localFlag and leaves localGroupId
                // untouched.
                if (TrashBinItem.FromCloudStatus.UNSYNCED_CLOUD_MOVE == trashBinItem.getFromCloudStatus()) {
                    values.put("localFlag", TrashBinItem.FromCloudStatus.UNSYNCED_CLOUD_MOVE.getLocalFlag());
                    DefaultLogger.d("RecoveryLocal", "recovery cloud status is move id=>[%s] , trashid => [%s]", trashBinItem.getCloudId(), trashBinItem.getId());
                } else {
                    // With no trash file path, the trash row is marked and the method returns
                    // early. This skips the cloud update, the remark and the favorite check.
                    if (TextUtils.isEmpty(path)) {
                        mData.delTrashItemIds.add(trashBinItem.getId());
                        DefaultLogger.d("RecoveryLocal", "recovery local invalid id=>[%s] , trashid => [%s]", trashBinItem.getCloudId(), trashBinItem.getId());
                        return this.mTrashBinItem.getId();
                    }
                    values.put("localFlag", 8);
                    values.put("localGroupId", entry.mId);
                }
                mData.updateResult.add(ContentProviderOperation.newUpdate(GalleryCloudUtils.CLOUD_URI)
                        .withValues(values)
                        .withSelection("_id" + "=" + recoveryCloudItem.cloudId, null)
                        .build());
                // updateIds feeds the selection that executeBatch uses to reinsert these cloud
                // rows into the media cache.
                mData.updateIds.add(recoveryCloudItem.cloudId);
                mData.delTrashItemIds.add(trashBinItem.getId());
                String destinationPath = TrashUtils.getRecoverDestPath(trashBinItem.getAlbumPath(), trashBinItem.getFileName(), trashBinItem.getTrashFilePath(), recoveryCloudItem.isSecret);
                mData.remarkInfos.add(RemarkInfoFactory.createRecoveryRemarkInfo(recoveryCloudItem.cloudId, trashBinItem.getRowId(), path, destinationPath));
            }
            // Reached by every cloud-item branch except the early return, so the favorite flag is
            // carried over even when no update was queued.
            if (1 == recoveryCloudItem.isFavoriate) {
                mData.favorites.add(trashBinItem.getCloudId());
            }
        } else {
            try {
                // The album entry is looked up by album path; if it is missing, the
                // NullPointerException is caught below and nothing is recorded for this item.
                long cloudId = recoveryLocalItem(mContext, mTrashBinItem, mData.albumEntryMap.get(mTrashBinItem.getAlbumPath()).mId);
                // recoveryLocalItem may return -1, and that value is still used as the cloud id of
                // the remark info below.
                DefaultLogger.fd("RecoveryLocal", "recoveryCloudItem is null, insert cloudId[%s] for path[%s]", cloudId, trashBinItem.getTrashFilePath());
                mData.delTrashItemIds.add(mTrashBinItem.getId());
                // This overload builds the destination from the album local id and path rather
                // than the isSecret flag used in the other branch.
                String destinationPath = TrashUtils.getRecoverDestPath(mTrashBinItem.getAlbumLocalId(), mTrashBinItem.getAlbumPath(), mTrashBinItem.getFileName(), mTrashBinItem.getTrashFilePath());
                mData.remarkInfos.add(RemarkInfoFactory.createRecoveryRemarkInfo(cloudId, mTrashBinItem.getRowId(), mTrashBinItem.getTrashFilePath(), destinationPath));
            } catch (NullPointerException e) {
                DefaultLogger.e("RecoveryLocal", "recovery local old version error: " + e.getMessage());
            }
        }
        return mTrashBinItem.getId();
    }

    /**
     * Saves the trash file as a new cloud row with localFlag -3 in album newAlbumId and returns
     * its media id. An empty trash path returns -1 without saving anything.
     */
    public static long recoveryLocalItem(Context context, TrashBinItem trashBinItem, long newAlbumId) {
        long mediaId;
        String filePath = trashBinItem.getTrashFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return -1L;
        }
        File file = new File(trashBinItem.getTrashFilePath());
        // A file name starting with a dot, such as ".a.jpg", sets isTrashSecItemWithDot to true;
        // "a.jpg" sets it to false.
        boolean isTrashSecItemWithDot = file.getName().startsWith(".");
        // Modified and taken times both come from the item's mixed date time. Bulk notify is off
        // and the saved data is marked credible.
        SaveParams params = new SaveParams.Builder()
                .setSaveFile(file)
                .setSpecifiedModifiedTime(trashBinItem.getMixedDateTime())
                .setSpecifiedTakenTime(trashBinItem.getMixedDateTime())
                .setBulkNotify(false)
                .setLocalFlag(-3)
                .setAlbumId(newAlbumId)
                .setFileName(trashBinItem.getFileName())
                .setMimeType(trashBinItem.getMimeType())
                .setIsTrashSecItemWithDot(isTrashSecItemWithDot)
                .setSecretKey(trashBinItem.getSecretKey())
                .setCredible(true)
                .build();
        ScanResult scanResult = SaveToCloudUtil.saveToCloudDB(context, params);
        // A null scan result maps to -1, the same value as an empty path.
        mediaId = (scanResult == null ? -1 : scanResult.getMediaId());
        return mediaId;
    }
}
