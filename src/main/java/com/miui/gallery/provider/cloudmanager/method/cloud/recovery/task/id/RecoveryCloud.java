/*
 * Recovers one trash item of CLOUD type. The cloud row's localFlag and serverStatus decide what
 * changes, and the row is always matched by serverId. Nothing is written here: the update
 * operation, favorite id, trash id and remark info are queued on the shared RecoveryOperationData
 * for executeBatch to apply. The trash item id is returned in every branch.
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
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Set;

public class RecoveryCloud extends BaseRecoveryById {

    public RecoveryCloud(Context context, int index, Set<Long> recoveringSet, TrashBinItem trashBinItem, RecoveryOperationData data) {
        super(context, index, recoveringSet, trashBinItem, data);
    }

    @Override
    public long executeRecovery() {
        // The cloud item, trash item and album entry for this index must already be present; in
        // the branches that use entry or recoveryCloudItem, a missing value throws
        // NullPointerException.
        RecoveryOperationData.RecoveryCloudItem recoveryCloudItem = mData.cloudItemMap.get(mIndex);
        TrashBinItem trashBinItem = mData.trashBinItemMap.get(mIndex);
        ContentValues values = null;
        OwnerAlbumEntry entry = mData.albumEntryMap.get(trashBinItem.getAlbumPath());
        // localFlag 2: with a trash file path, sets serverStatus "recovery", resets localFlag and
        // stores the path in localFile for originals or thumbnailFile otherwise. Without a path,
        // only localFlag is reset. Both cases also set the album ids and serverType.
        if (2 == recoveryCloudItem.localFlag) {
            String path = trashBinItem.getTrashFilePath();
            values = new ContentValues();
            if (!TextUtils.isEmpty(path)) {
                values.put("serverStatus", "recovery");
                values.put("localFlag", 0);
                values.put(trashBinItem.getIsOrigin() == 1 ?
                        "localFile" :
                        "thumbnailFile", path);
            } else {
                values.put("localFlag", 0);
            }
            values.put("localGroupId", entry.mId);
            values.put("groupId", entry.mServerID);
            values.put("serverType", recoveryCloudItem.serverType);
            // serverId is concatenated without quotes, giving a selection such as "serverId=abc".
            mData.updateResult.add(ContentProviderOperation.newUpdate(GalleryCloudUtils.CLOUD_URI)
                    .withValues(values)
                    .withSelection("serverId" + "=" + recoveryCloudItem.serverId, null)
                    .build());

            //favorite
            if (1 == recoveryCloudItem.isFavoriate) {
                mData.favorites.add(trashBinItem.getCloudId());
            }
            mData.delTrashItemIds.add(trashBinItem.getId());
            String destinationPath = TrashUtils.getRecoverDestPath(trashBinItem.getAlbumPath(), trashBinItem.getFileName(), trashBinItem.getTrashFilePath(), recoveryCloudItem.isSecret);
            // The remark ties the cloud id and trash row id to the move from the trash path to the
            // computed recovery destination, which also depends on isSecret.
            mData.remarkInfos.add(RemarkInfoFactory.createRecoveryRemarkInfo(recoveryCloudItem.cloudId, trashBinItem.getRowId(), path, destinationPath));
        } else if (-3 == recoveryCloudItem.localFlag) {
            mData.delTrashItemIds.add(trashBinItem.getId());
            values = new ContentValues();
            values.put("localFlag", 0);
            mData.updateResult.add(ContentProviderOperation.newUpdate(GalleryCloudUtils.CLOUD_URI)
                    .withValues(values)
                    .withSelection("serverId" + "=" + recoveryCloudItem.serverId, null)
                    .build());
            DefaultLogger.e("RecoveryCloud", "recovery item cloudId[%s] serverId[%s] but recovering", recoveryCloudItem.cloudId, recoveryCloudItem.serverId);
        } else if ((0 == recoveryCloudItem.localFlag)
                && ("custom".equalsIgnoreCase(recoveryCloudItem.serverStatus))) {
            mData.delTrashItemIds.add(trashBinItem.getId());
            DefaultLogger.e("RecoveryCloud", "recovery item cloudId[%s] serverId[%s] but already recovered", recoveryCloudItem.cloudId, recoveryCloudItem.serverId);
        } else {
            String path = trashBinItem.getTrashFilePath();
            values = new ContentValues();
            values.put("serverStatus", "recovery");
            if (!TextUtils.isEmpty(path)) {
                values.put("localFlag", 0);
                values.put(trashBinItem.getIsOrigin() == 1 ?
                        "localFile" :
                        "thumbnailFile", path);
            }
            values.put("localGroupId", entry.mId);
            values.put("groupId", entry.mServerID);
            values.put("serverType", recoveryCloudItem.serverType);
            mData.updateResult.add(ContentProviderOperation.newUpdate(GalleryCloudUtils.CLOUD_URI)
                    .withValues(values)
                    .withSelection("serverId" + "=" + recoveryCloudItem.serverId, null)
                    .build());
            //favorite
            if (1 == recoveryCloudItem.isFavoriate) {
                mData.favorites.add(trashBinItem.getCloudId());
            }
            mData.delTrashItemIds.add(trashBinItem.getId());
            String destinationPath = TrashUtils.getRecoverDestPath(trashBinItem.getAlbumPath(), trashBinItem.getFileName(), trashBinItem.getTrashFilePath(), recoveryCloudItem.isSecret);
            mData.remarkInfos.add(RemarkInfoFactory.createRecoveryRemarkInfo(recoveryCloudItem.cloudId, trashBinItem.getRowId(), path, destinationPath));
        }
        return trashBinItem.getId();
    }
}
