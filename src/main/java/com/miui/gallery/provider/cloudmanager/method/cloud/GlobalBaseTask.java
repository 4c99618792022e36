/*
 * Base for database tasks that act on one item of type T and record result codes, keyed by cloud
 * id, into a map shared with the caller. run logs the start, hands the stored item to the
 * subclass's executeItem, and logs the finish. On any exception it first reports through
 * trackException and then rethrows. Subclasses supply the data for that report through
 * fillTrackVerifyData, and an empty map means nothing is sent. Helpers let executeItem read cloud
 * rows into GlobalCloudItem objects, check the favorites table, build an _id IN selection and
 * assemble FileHandleRecord entries.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Contracts;
import com.miui.gallery.provider.cloudmanager.Task;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord;
import com.miui.gallery.util.ExceptionUtils;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.os.Build;

public abstract class GlobalBaseTask<T> extends Task {
    public T mItem;
    /**
     * Shared with whoever built the task; fillResult writes cloud id to code pairs into it, and a
     * later write for the same id replaces the earlier one.
     */
    public final Map<Long, Long> mResultMap;

    public GlobalBaseTask(Context context, T item, Map<Long, Long> resultMap) {
        super(context);
        this.mItem = item;
        this.mResultMap = resultMap;
    }

    @Override
    public void run(SupportSQLiteDatabase database, MediaManager mediaManager) throws Exception {
        DefaultLogger.d("GlobalBaseTask", "%s is running", toString());
        try {
            executeItem(database, mediaManager, mItem);
        } catch (Exception e) {
            trackException(e);
            // Rethrown after tracking so the caller still sees the failure; the finally log runs
            // on both paths.
            throw e;
        } finally {
            DefaultLogger.d("GlobalBaseTask", "%s finish", toString());
        }
    }


    /**
     * 任务的实现逻辑
     */
    public abstract void executeItem(SupportSQLiteDatabase database, MediaManager mediaManager, T item) throws Exception;

    public abstract String getInvokerTag();

    /**
     * Hook with an empty default; only entries added here make trackException send an event.
     */
    public void fillTrackVerifyData(Map<String, Object> message) {
    }

    /**
     * Builds a raw SQL IN clause from the ids, e.g. [3, 7] gives "_id IN (3,7 ) "; a null or empty
     * list yields an empty selection.
     */
    public String getCloudIdSelection(List<Long> cloudIds) {
        if (cloudIds != null && cloudIds.size() > 0) {
            StringBuilder builder = new StringBuilder("_id IN (");
            boolean first = true;
            for (Long id : cloudIds) {
                if (first) {
                    first = false;
                } else {
                    builder.append(",");
                }
                builder.append(id);
            }
            builder.append(" ) ");
            return builder.toString();
        }
        return "";
    }

    public final void fillResult(long cloudId, long code) {
        mResultMap.put(cloudId, code);
    }

    public void trackException(Exception e) {
        // Exception tracking is skipped entirely on global builds.
        if (Build.IS_GLOBAL_BUILD) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        fillTrackVerifyData(map);
        // Without subclass data no event is sent; otherwise a fixed tip tag, the exception text
        // and a stack trimmed by ExceptionUtils.tripStackTrace with depth 5 are added.
        if (map.size() > 0) {
            map.put("tip", "403.87.3.1.23227");
            map.put("exception", e.toString());
            map.put("exception_stack", ExceptionUtils.tripStackTrace(e, 5));
            TrackController.trackStats(map);
        }
    }


    /**
     * 按条件查询 cloud 表，无结果时返回空列表
     */
    public final List<GlobalCloudItem> queryCloudBySelection(SupportSQLiteDatabase database, String selection) {
        Cursor cursor = database.query(SupportSQLiteQueryBuilder.builder("cloud")
                .columns(Contracts.PROJECTION)
                .selection(selection, null)
                .create());
        try {
            // moveToFirst returning false means no rows; a new empty list is returned instead of
            // null so callers can iterate directly.
            if (cursor != null && cursor.moveToFirst()) {
                List<GlobalCloudItem> cloudItemList = new ArrayList<>(cursor.getCount());
                do {
                    cloudItemList.add(GlobalCloudItem.createFromCloudCursor(cursor));
                } while (cursor.moveToNext());
                return cloudItemList;
            }
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final boolean checkFavoritesById(SupportSQLiteDatabase database, long cloudId) {
        Cursor cursor = null;
        try {
            cursor = database.query(SupportSQLiteQueryBuilder.builder("favorites")
                    .columns(new String[]{"cloud_id", "isFavorite"})
                    .selection("cloud_id = ?", new String[]{String.valueOf(cloudId)})
                    .create());
            if (cursor != null && cursor.moveToFirst()) {
                // Index 1 is isFavorite per the column array above; only a value of exactly 1
                // counts, and a missing row gives false.
                return cursor.getInt(1) == 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Only copies arguments into a new record; tableName goes into the from-path field, and
     * handleType supplies both its numeric value and its type name.
     */
    public final FileHandleRecord createFileHandlerRecord(FileHandleRecordHelper.HandleType handleType, String invokeTag, String tableName,
                                                          String filePath, long cloudID, long trashId, long mediaStoreFileId) {
        FileHandleRecord fileRecord = new FileHandleRecord();
        fileRecord.setTag(invokeTag);
        fileRecord.setFromPath(tableName);
        fileRecord.setFilePath(filePath);
        fileRecord.setCloudId(cloudID);
        fileRecord.setTrashId(trashId);
        fileRecord.setMediaStoreFileId(mediaStoreFileId);
        fileRecord.setHandleType(handleType.value());
        fileRecord.setHandleTypeName(handleType.typeName());
        return fileRecord;
    }

}
