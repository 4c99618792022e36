/*
 * Adds or removes favorites for gallery items picked by cloud ids, file paths or content URIs, or
 * moves one item's favorite to another id, and returns the resulting ids in the result Bundle
 * under "ids". doExecute reads two integer extras: "add_remove_by" picks the input kind and
 * "operation_type" picks the task, where 1 runs GlobalAddFavoriateTask and 2 runs
 * GlobalRemoveFavoriateTask. Each branch first resolves its input to GlobalCloudItem rows, then
 * runs one task per item with a shared id map, then reads the ids the tasks recorded in that map.
 * After a removal, the cloud ids of the removed items go to refreshWidget, which refreshes
 * collection widgets on a worker thread.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.add.GlobalAddFavoriateTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.remove.GlobalRemoveFavoriateTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.replace.GlobalReplaceFavoriateTask;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AddRemoveFavoriteMethod extends GlobalBaseCursorMethod<GlobalCloudItem> {
    /**
     * Input kind read from "add_remove_by" on each doExecute call: 1 means ids, 2 paths and 4
     * URIs, and any other value means replace. As an instance field it holds the value of the
     * latest call.
     */
    public int mType;
    /**
     * Value of "operation_type": 1 adds and 2 removes, and other values make the per-item switch
     * run no task. It is also passed through to replaceFavoritesById.
     */
    public int mOperationType;

    /**
     * Returns null. This class overrides doExecute, so the base flow that calls prepareDataBranch
     * and then executeMethod is not run through it.
     */
    @Override
    public List<GlobalCloudItem> prepareDataBranch(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, String uuid, Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) throws Exception {
        return null;
    }

    @Override
    public void doExecute(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, String uuid, Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) throws Exception {
        // Bundle.getInt yields 0 for a missing key, so a request without "add_remove_by" falls
        // into the replace branch below.
        mType = extras.getInt("add_remove_by");
        mOperationType = extras.getInt("operation_type");
        if (mType == 1) {
            processAddRemoveByIds(context, writableDatabase, mediaManager, uuid, extras, result, managedLocalIds);
        } else if (mType == 2) {
            processAddRemoveByPaths(context, writableDatabase, mediaManager, uuid, extras, result, managedLocalIds);
        } else if (mType == 4) {
            processAddRemoveByUris(context, writableDatabase, mediaManager, uuid, extras, result, managedLocalIds);
        } else {
            // Replace the favorite of the first id with the second one.
            long[] ids = extras.getLongArray("extra_src_media_ids");
            // Replace needs exactly two ids, source first and target second; with any other count
            // nothing is written to result. The stored id is the target id as passed in, e.g. ids
            // {10, 20} give "ids" = {20}.
            if (ids != null && ids.length == 2) {
                result.putLongArray("ids", new long[]{
                        replaceFavoritesById(context, writableDatabase, mediaManager, managedLocalIds, ids[0], ids[1], mOperationType)
                });
            }
        }
    }

    @Override
    public void executeMethod(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, List<GlobalCloudItem> cloudItems, Bundle extras, ArrayList<Long> managedLocalIds) throws Exception {
        // Do not do anything.
    }

    /**
     * Resolves "extra_src_media_ids" to cloud rows in one batched query, so ids with no row are
     * dropped without a marker. A null array or no matching rows leaves result untouched.
     */
    public final void processAddRemoveByIds(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, String uuid, Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) throws Exception {
        long[] ids = extras.getLongArray("extra_src_media_ids");
        if (ids != null) {
            // A null selection means only the _id IN (...) filter applies, queried in chunks of
            // 200 ids.
            List<GlobalCloudItem> cloudItems = queryGlobalCloudItems(writableDatabase, Arrays.stream(ids).boxed().collect(Collectors.toList()), null);
            if (cloudItems != null && cloudItems.size() > 0) {
                // Shared by all tasks of this call; the tasks put their entries into it, and its
                // values become the returned ids.
                Map<Long, Long> map = new HashMap<>(cloudItems.size());
                List<Long> oldIdList = new ArrayList<>();
                for (GlobalCloudItem cloudItem : cloudItems) {
                    switch (mOperationType) {
                        case 1:
                            new GlobalAddFavoriateTask(context, cloudItem, map).run(writableDatabase, mediaManager);
                            break;
                        case 2:
                            new GlobalRemoveFavoriateTask(context, cloudItem, map).run(writableDatabase, mediaManager);
                            oldIdList.add(cloudItem.getCloudId());
                            break;
                    }
                }
                // The array's length is the number of map entries, not the number of input ids,
                // and its order follows HashMap iteration, so positions need not match the input
                // array.
                long[] newIds = new long[map.size()];
                int index = 0;
                for (long mid : map.values()) {
                    newIds[index++] = mid;
                }
                result.putLongArray("ids", newIds);
                if (mOperationType == 2) {
                    // Batch refresh widget.
                    refreshWidget(oldIdList);
                }
            }

        }
    }

    /**
     * Unlike the id branch, this keeps one output slot per input path, so callers can match
     * results by position.
     */
    public final void processAddRemoveByPaths(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, String uuid, Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) throws Exception {
        String[] paths = extras.getStringArray("extra_src_paths");
        GlobalCloudItem cloudItem;
        if (paths != null && paths.length > 0) {
            long[] newExtras = new long[paths.length];
            Map<Long, Long> map = new HashMap<>(paths.length);
            List<Long> oldIdList = new ArrayList<>();
            for (int i = 0; i < paths.length; i++) {
                // ensureCloudItemByPath supplies the cloud row for the path, and only its first
                // row is used.
                Cursor cloudCursor = GlobalCloudUtils.ensureCloudItemByPath(writableDatabase, paths[i]);
                if (cloudCursor != null && cloudCursor.moveToFirst()) {
                    cloudItem = GlobalCloudItem.createFromCloudCursor(cloudCursor);
                    // Closed before the task runs, so the cursor is not held open while the task
                    // works on the database.
                    cloudCursor.close();
                    switch (mOperationType) {
                        case 1:
                            new GlobalAddFavoriateTask(context, cloudItem, map).run(writableDatabase, mediaManager);
                            break;
                        case 2:
                            new GlobalRemoveFavoriateTask(context, cloudItem, map).run(writableDatabase, mediaManager);
                            oldIdList.add(cloudItem.getCloudId());
                            break;
                    }
                    // Reads the entry the task recorded for this item's cloud id. The map is
                    // cleared after each item, so the lookup cannot pick up another item's entry.
                    newExtras[i] = map.get(cloudItem.mCloudId);
                    //After a block processing, reset the map
                    map.clear();
                } else {
                    if (cloudCursor != null) {
                        cloudCursor.close();
                    }
                    // Marks a path with no cloud row; e.g. paths {a, b} where only a resolves give
                    // {idA, -102}.
                    newExtras[i] = -102L;
                }
            }
            result.putLongArray("ids", newExtras);
            if (mOperationType == 2) {
                // Batch refresh widget.
                refreshWidget(oldIdList);
            }

        }

    }

    /**
     * Same per-item flow as processAddRemoveByPaths, with URIs resolved through
     * ensureCloudItemByUri and -102 marking a URI without a cloud row.
     */
    public final void processAddRemoveByUris(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, String uuid, Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) throws Exception {
        ArrayList<Uri> uris = extras.getParcelableArrayList("extra_src_uris");
        if (uris != null && uris.size() > 0) {
            long[] newExtras = new long[uris.size()];
            Map<Long, Long> map = new HashMap<>(uris.size());
            List<Long> oldIdList = new ArrayList<>();
            for (int i = 0; i < uris.size(); i++) {
                Cursor cloudCursor = GlobalCloudUtils.ensureCloudItemByUri(writableDatabase, uris.get(i));
                if (cloudCursor != null && cloudCursor.moveToFirst()) {
                    GlobalCloudItem cloudItem = GlobalCloudItem.createFromCloudCursor(cloudCursor);
                    cloudCursor.close();
                    switch (mOperationType) {
                        case 1:
                            new GlobalAddFavoriateTask(context, cloudItem, map).run(writableDatabase, mediaManager);
                            break;
                        case 2:
                            new GlobalRemoveFavoriateTask(context, cloudItem, map).run(writableDatabase, mediaManager);
                            oldIdList.add(cloudItem.getCloudId());
                            break;
                    }
                    newExtras[i] = map.get(cloudItem.mCloudId);
                    //After a block processing, reset the map
                    map.clear();
                } else {
                    if (cloudCursor != null) {
                        cloudCursor.close();
                    }
                    newExtras[i] = -102L;
                }
            }
            result.putLongArray("ids", newExtras);
            if (mOperationType == 2) {
                // Batch refresh widget.
                refreshWidget(oldIdList);
            }

        }
    }

    public static long addRemoveFavoritesById(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, ArrayList<Long> managedLocalIds, long remitExtra, int operationType) {
        long newId = 0;
        return newId;
    }

    /**
     * Runs GlobalReplaceFavoriateTask with no cloud item or id map, only the two ids, and returns
     * newId unchanged. managedLocalIds and operationType are not used here.
     */
    public static long replaceFavoritesById(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, ArrayList<Long> managedLocalIds, long originId, long newId, int operationType) throws Exception {
        new GlobalReplaceFavoriateTask(context, null, null, originId, newId).run(writableDatabase, mediaManager);
        return newId;
    }
    /**
     * Posts to the work handler, so widgets refresh asynchronously after the method returns, and
     * the list is read on that thread, so callers must not change it afterwards. Skipped when
     * BaseMiscUtil.isValid rejects the list.
     */
    public final void refreshWidget(List<Long> oldIdList) {
        if (BaseMiscUtil.isValid(oldIdList)) {
            ThreadManager.getWorkHandler().post(() -> MamlWidgetUpdater.refreshCollectionWidgetById(oldIdList, "favorite_remove"));
        }
    }
}
