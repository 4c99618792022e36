/*
 * Restores items from the trash in two calls. `prepareDataBranch` reads the requested cloud ids
 * into `mCloudIds` and loads their items. `executeMethod`, which must run afterwards, sorts each
 * loaded item into a `RecoverTaskType`, marks requested ids that loaded nothing with -102, and
 * only notifies the trash for items that are not deleted. It then runs one recovery task per
 * remaining group, all sharing one result map, and returns that map's keys in `countInfo`.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseCursorMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.base.GlobalRecoveryBaseTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.cloud.GlobalCloudWithLocalFileRecoverTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.cloud.GlobalCloudWithoutLocalFileRecoverTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.local.GlobalLocalRecoveryTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.mix.GlobalMixRecoveryTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.secret.GlobalSecretRecoveryTask;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class RecoveryMethod extends GlobalBaseCursorMethod<GlobalCloudItem> {
    private static final String TAG = "galleryAction_Method_RecoveryMethod";
    /**
     * Set by `prepareDataBranch`; copying it while still null in `executeMethod` throws a
     * NullPointerException.
     */
    public Set<Long> mCloudIds;

    @Override
    public void executeMethod(Context context, SupportSQLiteDatabase database, MediaManager mediaManager, List<GlobalCloudItem> cloudItems, Bundle countInfo, ArrayList<Long> countKeys) throws Exception {
        // Works on a copy so that removing found ids leaves `mCloudIds` intact; what remains
        // afterwards are ids the query did not return.
        Set<Long> requestCloudIds = new HashSet<>(mCloudIds);

        Map<RecoverTaskType, List<GlobalCloudItem>> loaderItems;
        // The session stays open only while items are classified, because classification resolves
        // document files; it is closed before any task runs.
        try (FileOperation fileOperation = FileOperation.begin(TAG, "RecoveryMethod_executeMethod")) {
            loaderItems = cloudItems.stream().collect(Collectors.groupingBy(k -> {
                // Every loaded item is removed from the pending set here, including those later
                // classified as not deleted.
                requestCloudIds.remove(k.getCloudId());

                // The checks run in order and the first match wins, so an item with local flag 2
                // and group id -1000 becomes SECRET even if it has a server id.
                if (k.getLocalFlag() != 2
                        && !"deleted".equals(k.getServerStatus())) {
                    DefaultLogger.e(TAG, "recovery not del %s - %s", k.getCloudId(), k.getLocalFile());
                    return RecoverTaskType.RECOVERYTYPE_NOT_DEL;
                }

                // 密相册数据
                if (k.getLocalGroupId() == -1000L) {
                    return RecoverTaskType.RECOVERYTYPE_SECRET;
                }

                // SERVER_ID 不为空，说明存在同步版本，有以下可选类型
                // 1. 同步版本的恢复
                // 2. 同步版本恢复，但是找不到本地文件了，因此物理上不需要恢复了
                if (!TextUtils.isEmpty(k.getServerId())) {
                    // 存在同步版本，可以按文件路径来划分了
                    if(!TextUtils.isEmpty(k.getLocalFile())) {
                        DocumentFile file = fileOperation.getDocumentFile(k.getLocalFile(), IStoragePermissionStrategy.Permission.QUERY);
                        // Both conditions are needed: an existing file with a media store id of 0
                        // still counts as without local file.
                        if (file != null && file.exists() && k.getMediaStoreFileId() > 0) {
                            return RecoverTaskType.RECOVERYTYPE_SYNC_WITHLOCALFILE;
                        } else {
                            return RecoverTaskType.RECOVERYTYPE_SYNC_WITHOUTLOCALFILE;
                        }
                    }

                    return RecoverTaskType.RECOVERYTYPE_SYNC_WITHOUTLOCALFILE;
                }

                // 纯本地版本
                if (k.getMediaStoreFileId() > 0) {
                    return RecoverTaskType.RECOVERYTYPE_LOCAL;
                }

                // 纯云端版本
                return RecoverTaskType.RECOVERYTYPE_MIX;
            }));
        }

        Map<Long, Long> resultMap = new HashMap<>();
        // Example: requested {5, 6, 7} with items loaded for 5 and 7 leaves {6}, so `resultMap`
        // starts as {6: -102}.
        if (requestCloudIds.size() > 0) {
            requestCloudIds.forEach(new Consumer<Long>() {
                @Override
                public void accept(Long cloudId) {
                    resultMap.put(cloudId, -102L);
                }
            });
        }

        // When nothing was loaded this returns before `countInfo` is written, so even the -102
        // entries are not reported.
        if (loaderItems.size() == 0) {
            DefaultLogger.e(TAG, "recovery error, no need to recovery for no items valid");
            return;
        }

        for (RecoverTaskType recoverTaskType : loaderItems.keySet()) {
            // NOT_DEL items get a trash refresh only; no task runs for them, and this loop adds
            // nothing to `resultMap` for them.
            if(recoverTaskType == RecoverTaskType.RECOVERYTYPE_NOT_DEL) {
                // notify trash update
                notifyTrashUpdate(loaderItems.get(recoverTaskType));
                continue;
            }

            // `groupingBy` collects into a HashMap by default, so the order in which the groups'
            // tasks run is not fixed.
            GlobalRecoveryBaseTask task = createRecoveryTask(recoverTaskType, context, loaderItems.get(recoverTaskType), resultMap);
            task.run(database, mediaManager);
        }

        // 构建返回数组
        ArrayList<Long> keyList = new ArrayList<>(resultMap.keySet());
        countInfo.putLongArray("ids", MiscUtil.ListToArray(keyList));
        countInfo.putLong("count", keyList.size());
    }

    @Override
    public List<GlobalCloudItem> prepareDataBranch(Context context, SupportSQLiteDatabase database, MediaManager mediaManager, String key, Bundle countExtra, Bundle runTimeExtra, ArrayList<Long> willUseKeys) throws Exception {
        // The id array must be present in `countExtra`; `Arrays.stream` on a missing (null) array
        // throws.
        List<Long> unwrappedSyncIds = Arrays.stream(countExtra.getLongArray("extra_src_media_cloud_ids")).boxed().collect(Collectors.toList());
        mCloudIds = new HashSet<>(unwrappedSyncIds);

        // 直接根据 _id 来进行的数据处理, 完全不需要关心 FileLocalFlag 的类型
        return queryGlobalCloudItems(database, unwrappedSyncIds, null);
    }

    /**
     * Each type maps to its own task class; NOT_DEL has no case and reaches the exception, which
     * is why `executeMethod` handles it before calling here.
     */
    public GlobalRecoveryBaseTask createRecoveryTask(RecoverTaskType recoverTaskType, Context context, List<GlobalCloudItem> items, Map<Long, Long> resultKeyMap) {
        switch (recoverTaskType) {
            case RECOVERYTYPE_SYNC_WITHLOCALFILE:
                // 云端与本地存在一套文件记录
                return new GlobalCloudWithLocalFileRecoverTask(context, items, resultKeyMap);
            case RECOVERYTYPE_SYNC_WITHOUTLOCALFILE:
                return new GlobalCloudWithoutLocalFileRecoverTask(context, items, resultKeyMap);
            case RECOVERYTYPE_LOCAL:
                // 纯本地文件数据的恢复
                return new GlobalLocalRecoveryTask(context, items, resultKeyMap);
            case RECOVERYTYPE_SECRET:
                // 纯粹的密相册数据
                return new GlobalSecretRecoveryTask(context, items, resultKeyMap);
            case RECOVERYTYPE_MIX:
                return new GlobalMixRecoveryTask(context, items, resultKeyMap);
        }

        throw new IllegalStateException("Unexpected value: " + recoverTaskType);
    }

    public final void notifyTrashUpdate(List<GlobalCloudItem> globalCloudItems) {
        List<Uri> trashItemUriList = new ArrayList<>();
        globalCloudItems.forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem globalCloudItem) {
                // One URI per item: the `trash_bin` path with `_id` set to the item's cloud id.
                Uri trashUri = GalleryContract.AUTHORITY_URI.buildUpon().appendPath("trash_bin").appendQueryParameter("_id", String.valueOf(globalCloudItem.getCloudId())).build();
                trashItemUriList.add(trashUri);
            }
        });

        Context context = GalleryApp.sGetAndroidContext();
        // A single `notifyChange` call covers the whole list and is flagged as a delete.
        context.getContentResolver().notifyChange(trashItemUriList, null, ContentResolver.NOTIFY_DELETE);

        // 最后进行通知关联的再进行检查
        GalleryForegroundEventHelper.postCheckIfTrashCountChange();
    }

    /**
     * The classification groups used by `executeMethod`; every value except NOT_DEL is turned into
     * a task by `createRecoveryTask`.
     */
    public enum RecoverTaskType {
        RECOVERYTYPE_SYNC_WITHLOCALFILE,
        RECOVERYTYPE_SYNC_WITHOUTLOCALFILE,
        RECOVERYTYPE_LOCAL,
        RECOVERYTYPE_SECRET,
        RECOVERYTYPE_MIX,
        RECOVERYTYPE_NOT_DEL,
    }
}
