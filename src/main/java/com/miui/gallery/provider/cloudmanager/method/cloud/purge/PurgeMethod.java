/*
 * Permanently deletes gallery items given by cloud id, choosing a purge strategy for each item.
 * prepareDataBranch has to run first: it reads the requested ids and the force-local flag from the
 * extras, stores them in fields, and loads the matching items. executeMethod then groups those
 * items into SYNC, LOCAL and MIX and runs one purge task per group. Every task writes the items it
 * handled into one shared map. Afterwards favorites links are cleared for all requested ids, and
 * the handled keys and their count are returned in the result bundle.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.purge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseBatchTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseCursorMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.cloud.GlobalCloudPurgeTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.local.GlobalLocalPurgeTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.mix.GlobalMixPurgeTask;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PurgeMethod extends GlobalBaseCursorMethod<GlobalCloudItem> {

    /**
     * Decides which purge task handles an item; createPurgeTask maps each value to one task class.
     */
    public enum PurgeMethodType {
        SYNC,
        LOCAL,
        MIX
    }

    /**
     * The full requested id list, not just the items loaded from it; it is used for favorites
     * cleanup after the tasks have run.
     */
    public List<Long> mCloudIds;
    /**
     * When true, no item goes to SYNC, even if it already has a server id.
     */
    public boolean mForceLocalPurge;

    @Override
    public void executeMethod(Context context, SupportSQLiteDatabase db, MediaManager manager, List<GlobalCloudItem> cloudItemList, Bundle result, ArrayList<Long> idList) throws Exception {
        // 按item类型分组，每组交给对应的删除任务处理
        Map<PurgeMethodType, List<GlobalCloudItem>> resultMap = cloudItemList.stream().collect(Collectors.groupingBy(item -> {
            // Example: an item with a server id and MediaStore file id 12 goes to LOCAL with the
            // flag set, and to SYNC without it. With file id 0 it goes to MIX with the flag set.
            if (mForceLocalPurge) {
                if (item.getMediaStoreFileId() > 0) {
                    return PurgeMethodType.LOCAL;
                }
                return PurgeMethodType.MIX;
            }
            // 已经Sync过的数据，不论是否与MediaStore内的文件完全匹配，都做同步删除处理
            if (!TextUtils.isEmpty(item.getServerId())) {
                return PurgeMethodType.SYNC;
            } else if (item.getMediaStoreFileId() > 0) {
                return PurgeMethodType.LOCAL;
            }
            return PurgeMethodType.MIX;
        }));
        // 处理完的item记录在这个map当中，其key作为结果返回
        Map<Long, Long> dirtyItemKeysMap = new HashMap<>();
        // groupingBy creates keys only for types that occur, so at most three tasks run and none
        // gets an empty list.
        for(PurgeMethodType type : resultMap.keySet()) {
            GlobalBaseBatchTask<GlobalCloudItem> task = createPurgeTask(type, context, resultMap.get(type), dirtyItemKeysMap);
            // Only the default branch of createPurgeTask returns null, so groups of an unknown
            // type are skipped.
            if (task != null) {
                task.run(db, manager);
            }
        }
        // 清理收藏关联
        clearFavoriate(db, mCloudIds);
        List<Long> dirtyItemKeysList = new ArrayList<>(dirtyItemKeysMap.keySet());
        result.putLongArray("ids", MiscUtil.ListToArray(dirtyItemKeysList));
        // The count is the number of distinct handled keys, so it can be smaller than the number
        // of requested ids.
        result.putLong("count", dirtyItemKeysList.size());
    }

    @Override
    public List<GlobalCloudItem> prepareDataBranch(Context context, SupportSQLiteDatabase db, MediaManager manager, String method, Bundle extra, Bundle response, ArrayList<Long> idList) throws Exception {
        // If this key is missing, getLongArray returns null and Arrays.stream throws, so callers
        // must always supply the array.
        long[] idArrays = extra.getLongArray("extra_src_media_ids");
        mCloudIds = Arrays.stream(idArrays).boxed().collect(Collectors.toList());
        mForceLocalPurge = extra.getBoolean("extra_force_local_purge", false);
        if (mForceLocalPurge) {
            DefaultLogger.d("galleryAction_Method_PurgeMethod", "forceLocalPurge is true, will skip google cloud purge");
        }
        return queryGlobalCloudItems(db, mCloudIds, null);
    }

    /**
     * Of the three tasks, only the LOCAL task receives the force flag; the SYNC and MIX tasks get
     * just the context, their items and the shared result map.
     */
    public final GlobalBaseBatchTask<GlobalCloudItem> createPurgeTask(PurgeMethodType type, Context context, List<GlobalCloudItem> data, Map<Long, Long> dirtyItemMap) {
        switch (type) {
            case LOCAL:
                return new GlobalLocalPurgeTask(context, data, dirtyItemMap, mForceLocalPurge);
            case SYNC:
                return new GlobalCloudPurgeTask(context, data, dirtyItemMap);
            case MIX:
                return new GlobalMixPurgeTask(context, data, dirtyItemMap);
            default:
                return null;
        }
    }

}
