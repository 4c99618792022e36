/*
 * Shared steps for purge tasks over global cloud items; subclasses call them from their batch
 * logic. markSyncCloudPurge flags cloud rows as toBePurged and asks Google sync to purge them
 * remotely. clearLocalCloudTrash deletes rows directly, using the id selection built by
 * getCloudIdSelectionByTrashItems. notifyTrashPurged records each item through fillResult into the
 * success map the task was built with, and tells observers the trash changed. getMediaKeyMap
 * indexes items by their MediaStore file id.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseBatchTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public abstract class GlobalBasePurgeTask extends GlobalBaseBatchTask<GlobalCloudItem> {

    public GlobalBasePurgeTask(Context context, List<GlobalCloudItem> cloudItems, Map<Long, Long> successMap) {
        super(context, cloudItems, successMap);
    }

    /**
     * Keys are MediaStore file ids, so items sharing a file id overwrite each other and the last
     * one wins. Example: file ids 5, 5 and 0 give a map with two entries. A null or empty list
     * yields a new empty map.
     */
    public Map<Long, GlobalCloudItem> getMediaKeyMap(List<GlobalCloudItem> cloudItems) {
        if (cloudItems != null && cloudItems.size() != 0) {
            Map<Long, GlobalCloudItem> mediaKeyMap = new HashMap<>();
            cloudItems.forEach(item -> mediaKeyMap.put(item.getMediaStoreFileId(), item));
            return mediaKeyMap;
        }
        return new HashMap<>();
    }

    public void clearLocalCloudTrash(SupportSQLiteDatabase db, List<GlobalCloudItem> cloudItems) {
        String cloudIdSelection = getCloudIdSelectionByTrashItems(cloudItems);
        db.delete("cloud", cloudIdSelection, null);
    }

    public void markSyncCloudPurge(SupportSQLiteDatabase db, List<GlobalCloudItem> cloudItems) {
        List<Long> cloudIds = new ArrayList<>(cloudItems.size());
        cloudItems.forEach(item -> cloudIds.add(item.getCloudId()));
        // Each id is quoted as a string literal, so ids 3 and 7 give _id IN ('3','7').
        String selection = String.format("%s IN ('%s')",
                "_id", TextUtils.join("','", cloudIds));
        ContentValues values = new ContentValues();
        // localFlag and serverStatus are written in the same update, so a row never carries only
        // one of the two changes.
        values.put("localFlag", 0);
        // 标记为需要永久删除
        values.put("serverStatus", "toBePurged");
        db.update("cloud", SQLiteDatabase.CONFLICT_NONE, values, selection, null);
        // 请求云端同步删除
        List<String> googleMediaIds = new ArrayList<>(cloudItems.size());
        // This list is filled in the same item order as cloudIds, so index i of both lists
        // describes the same item when they are passed to requestPurge.
        cloudItems.forEach(item -> googleMediaIds.add(String.valueOf(item.getGoogleMediaId())));
        GoogleSyncUtil.INSTANCE.requestPurge(cloudIds, googleMediaIds);
    }

    /**
     * Sends one delete notification per item as trash_bin?_id=<cloudId>, then asks for a trash
     * count recheck. Each item is recorded as purged in the method's result.
     */
    public void notifyTrashPurged(List<GlobalCloudItem> itemList) {
        List<Uri> trashItemUriList = new ArrayList<>();
        itemList.forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem item) {
                // The cloud id is used as both key and value, so the method result reports cloud
                // ids.
                fillResult(item.getCloudId(), item.getCloudId());
                Uri trashItemUri = GalleryContract.AUTHORITY_URI
                        .buildUpon()
                        .appendPath("trash_bin")
                        .appendQueryParameter("_id", String.valueOf(item.getCloudId()))
                        .build();
                trashItemUriList.add(trashItemUri);
            }
        });
        // All URIs go out in one notifyChange call with the delete flag, and the trash count check
        // is posted after it.
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, ContentResolver.NOTIFY_DELETE);
        GalleryForegroundEventHelper.postCheckIfTrashCountChange();
    }

    /**
     * Builds an unquoted numeric selection: ids 4 and 9 give "_id IN (4,9 ) ". A null or empty
     * list returns an empty string.
     */
    public final String getCloudIdSelectionByTrashItems(List<GlobalCloudItem> cloudItems) {
        if (null == cloudItems || cloudItems.size() <= 0) {
            return "";
        }
        StringBuilder selectionBuilder = new StringBuilder("_id IN (");
        boolean firstAppend = true;
        for (GlobalCloudItem cloudItem : cloudItems) {
            // This flag puts a comma before every id except the first, so there is no leading or
            // trailing separator.
            if (firstAppend) {
                firstAppend = false;
            } else {
                selectionBuilder.append(",");
            }
            selectionBuilder.append(cloudItem.getCloudId());
        }
        selectionBuilder.append(" ) ");
        return selectionBuilder.toString();
    }

}
