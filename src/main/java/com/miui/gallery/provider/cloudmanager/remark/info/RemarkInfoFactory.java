/*
 * Builds remark info objects in three ways: from a stored entity by its numeric method type, from
 * call-specific arguments for recovery, purge and clean-local, and by merging an old remark with a
 * newer one that has the same key. Each route first picks the concrete subclass, then copies ids,
 * flags and check values into it. In the first and last routes, an unrecognised type is logged and
 * null is returned.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;
import com.miui.gallery.util.logger.DefaultLogger;

public class RemarkInfoFactory {
    /**
     * For codes 1, 2, 3, 5, 7, 8, 9 and -1, the code matches the value that the chosen subclass's
     * constructor assigns, so the rebuilt info reports the entity's method type.
     */
    public static IRemarkInfo converterInfo(MediaRemarkEntity entity) {
        BaseKeepOnRemarkInfo info = null;
        switch (entity.mMethodType) {
            case 1:
                info = new MoveRemarkInfo();
                break;
            case 2:
                info = new CopyRemarkInfo();
                break;
            case 3:
                info = new DeleteRemarkInfo();
                break;
            case 4:
                info = new RenameRemarkInfo();
                break;
            case 5:
                info = new EditDateTimeRemarkInfo();
                break;
            case 6:
                info = new RemoveSecretRemarkInfo();
                break;
            case 7:
                info = new MoveCloudMediaRemarkInfo();
                break;
            case 8:
                info = new RecoveryRemarkInfo();
                break;
            case 9:
                info = new PurgeRemarkInfo();
                break;
            case -1:
                info = new CleanLocalRemarkInfo();
                break;
            // Any other code, for example 0, is logged with the entity and returns null below
            // instead of throwing.
            default:
                DefaultLogger.e("galleryAction_RemarkInfoFactory", "MethodType error in: %s", entity);
        }
        if (info == null) {
            return null;
        }
        // Fields are copied after construction, so stored values override constructor defaults;
        // for example, a stored isCopy of false clears the true that CopyRemarkInfo set.
        info.setDbId(entity.getRowId());
        info.setCloudId(entity.mCloudId);
        // Check values are passed on as the stored JSON string.
        info.setCheckValues(entity.mContentValuesJson);
        info.setIsCopy(entity.getIsCopy());
        info.setParentCloudId(entity.getParentCloudId());
        info.setTrashId(entity.getTrashId());
        return info;
    }

    /**
     * No trash id is set here, unlike the overload below.
     */
    public static IRemarkInfo createRecoveryRemarkInfo(long cloudId, String serverId, String sha1) {
        RecoveryRemarkInfo recoveryRemarkInfo = new RecoveryRemarkInfo();
        recoveryRemarkInfo.setCloudId(cloudId);
        // The item is its own parent; if the remark reaches TrashRemarkFileTask.prepare, the equal
        // ids let it reuse one param for both.
        recoveryRemarkInfo.setParentCloudId(cloudId);
        // Packs serverId and sha1, in that order, into the check values.
        recoveryRemarkInfo.setCheckValues(recoveryRemarkInfo.buildValues(serverId, sha1));
        return recoveryRemarkInfo;
    }

    /**
     * A recovery of a trash row: the item's file moves from fromPath (in the trash) to targetPath.
     */
    public static IRemarkInfo createRecoveryRemarkInfo(long cloudId, long trashId, String fromPath, String targetPath) {
        RecoveryRemarkInfo recoveryRemarkInfo = new RecoveryRemarkInfo();
        recoveryRemarkInfo.setCloudId(cloudId);
        recoveryRemarkInfo.setParentCloudId(cloudId);
        recoveryRemarkInfo.setTrashId(trashId);
        // This overload packs the two paths instead, so what the packed pair means depends on
        // which overload built it.
        recoveryRemarkInfo.setCheckValues(recoveryRemarkInfo.buildValues(fromPath, targetPath));
        return recoveryRemarkInfo;
    }

    /**
     * A purge of a trash row; the album id (localGroupId) of the item is kept in the check values, as the
     * clean-local remark keeps its server id.
     */
    public static IRemarkInfo createPurgeRemarkInfo(long cloudId, Long trashId, String localGroupId) {
        PurgeRemarkInfo purgeRemarkInfo = new PurgeRemarkInfo();
        purgeRemarkInfo.setCloudId(cloudId);
        purgeRemarkInfo.setParentCloudId(cloudId);
        // A null trashId becomes 0, which TrashRemarkFileTask.verify rejects for being below 1.
        purgeRemarkInfo.setTrashId(trashId == null ? 0 : trashId);
        // Only the first slot is filled; the second is null.
        purgeRemarkInfo.setCheckValues(purgeRemarkInfo.buildValues(localGroupId, null));
        return purgeRemarkInfo;
    }

    public static IRemarkInfo createCleanLocalRemarkInfo(long cloudId, String serverId) {
        CleanLocalRemarkInfo cleanLocalRemarkInfo = new CleanLocalRemarkInfo();
        cleanLocalRemarkInfo.setCloudId(cloudId);
        cleanLocalRemarkInfo.setParentCloudId(cloudId);
        // The constructor sets only the method type, so the CLEAN_LOCAL operation is assigned
        // here.
        cleanLocalRemarkInfo.setOperationType(RemarkContract.RemarkOperationType.CLEAN_LOCAL);
        cleanLocalRemarkInfo.setCheckValues(cleanLocalRemarkInfo.buildValues(serverId, null));
        return cleanLocalRemarkInfo;
    }

    /**
     * Merges a newer remark into an existing one with the same key. Identity (key, parent,
     * fromPath, db id) comes from the old remark. Operation, method, trash id and target path come
     * from the new one. The copy flag stays set if either remark has it.
     */
    public static IRemarkInfo updateRemark(IRemarkInfo oldRemark, IRemarkInfo newRemark) {
        if (oldRemark == null || newRemark == null) {
            DefaultLogger.e("galleryAction_RemarkInfoFactory", "invalid remark null");
            return null;
        }
        // Keys that differ, such as 5 and 6, give null rather than a merged remark.
        if (oldRemark.getKey() != newRemark.getKey()) {
            DefaultLogger.e("galleryAction_RemarkInfoFactory", "remark cloudId not match");
            return null;
        }
        BaseKeepOnRemarkInfo newInfo;
        // The subclass follows the new remark's operation type, and any type outside these six
        // returns null.
        switch (newRemark.getOperationType()) {
            case MOVE:
                newInfo = new MoveRemarkInfo();
                break;
            case COPY:
                newInfo = new CopyRemarkInfo();
                break;
            case DELETE:
                newInfo = new DeleteRemarkInfo();
                break;
            case RECOVERY:
                newInfo = new RecoveryRemarkInfo();
                break;
            case PURGE:
                newInfo = new PurgeRemarkInfo();
                break;
            case CLEAN_LOCAL:
                newInfo = new CleanLocalRemarkInfo();
                break;
            default:
                DefaultLogger.e("galleryAction_RemarkInfoFactory", "invalid remark operationType");
                return null;
        }
        newInfo.setCloudId(oldRemark.getKey());
        newInfo.setParentCloudId(oldRemark.getParentCloudId());
        newInfo.setFromPath(oldRemark.getFromPath());
        newInfo.setDbId(oldRemark.getDbId());
        newInfo.setTrashId(newRemark.getTrashId());
        // Needed for CLEAN_LOCAL, whose constructor sets no operation type; for the others it
        // repeats the constructor's value.
        newInfo.setOperationType(newRemark.getOperationType());
        // Replaces the subclass's own method type with the new remark's; for example, a MOVE
        // remark carrying method 7 keeps 7 rather than MoveRemarkInfo's 1.
        newInfo.setMethod(newRemark.getMethodType());
        newInfo.setTargetPath(newRemark.getTargetPath());
        // The copy flag is sticky: old true with new false still gives true.
        newInfo.setIsCopy(oldRemark.isCopy() || newRemark.isCopy());
        // Check values are rebuilt from the merged paths (old fromPath, new targetPath) and are
        // not copied from either remark.
        newInfo.setCheckValues(newInfo.buildValues(newInfo.getFromPath(), newInfo.getTargetPath()));
        return newInfo;
    }
}
