/*
 * Gives cloud-method subclasses shared helpers for the "cloud" table. There are queries that read
 * Contracts.PROJECTION by id, by id list or by a free selection, a batched delete from
 * "favorites", widget and media-feature notifications for removed images, and construction of
 * FileHandleRecord objects. The class holds no state. The two methods that return a Cursor leave
 * closing it to the caller, while queryCloudBySelection closes its own cursor and returns items.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.assistant.manager.MediaFeatureManager;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater;
import com.miui.gallery.provider.cloudmanager.Contracts;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class GlobalBaseMethod implements ICLoudMethod {

    /**
     * The id is formatted into the selection text with no bind arguments, e.g. id 42 gives "_id =
     * 42".
     */
    public final Cursor queryCursorById(SupportSQLiteDatabase writableDatabase, long id) {
        return writableDatabase.query(SupportSQLiteQueryBuilder.builder("cloud")
                .columns(Contracts.PROJECTION)
                .selection(String.format("%s = %s", "_id", id), null)
                .create());
    }

    /**
     * Builds "_id IN (5, 9)" from [5, 9] and, when selection is non-empty, appends " AND " plus
     * the selection as-is, without parentheses. Callers such as queryGlobalCloudItems keep the
     * list to at most 200 ids.
     */
    public final Cursor queryCloudCursorByIdList(SupportSQLiteDatabase writableDatabase, List<Long> idList, String selection) {
        String idSelection = String.format("%s IN (%s)", "_id", TextUtils.join(", ", idList));
        String fullSelection = idSelection;
        if (!TextUtils.isEmpty(selection)) {
            fullSelection += " AND " + selection;
        }
        return writableDatabase.query(SupportSQLiteQueryBuilder.builder("cloud")
                .columns(Contracts.PROJECTION)
                .selection(fullSelection, null)
                .create()
        );
    }

    /**
     * Deletes favorites rows whose cloud_id is in idList, at most 100 ids per statement; e.g. 230
     * ids give deletes of 100, 100 and 30, and an empty list runs none.
     */
    public final void clearFavoriate(SupportSQLiteDatabase writableDatabase, List<Long> idList) {
        int offset = 0;
        if (idList.size() > 0) {
            while (offset < idList.size()) {
                int batchSize = Math.min(idList.size() - offset, 100);
                writableDatabase.delete("favorites",
                        String.format("%s IN (%s)", "cloud_id",
                                TextUtils.join(", ", idList.subList(offset, offset + batchSize))), null);
                offset += batchSize;
            }
        }

    }

    /**
     * Runs only when both the id list and the map from cloud id to previous widget path pass
     * BaseMiscUtil.isValid. Ids whose mapped path StringUtils.isEmpty rejects are dropped before
     * the custom-widget check, while the collection refresh and onImageBatchDelete get the full id
     * list.
     */
    public final void clearPicPathAddedByWidget(List<Long> idList, Map<Long, String> oldWidgetMap) {
        if (BaseMiscUtil.isValid(oldWidgetMap) && BaseMiscUtil.isValid(idList)) {
            // for mamlwidget -- update custom widget which uses pic
            GalleryWidgetUtils.checkRefreshCustomWidgetOnPicPathChanged(idList.stream()
                    .map(cloudId -> oldWidgetMap.get(cloudId))
                    .filter(path -> !StringUtils.isEmpty(path))
                    .collect(Collectors.toList()));

            MamlWidgetUpdater.refreshCustomAndCollectionWidgetById(idList, "image_add_secret");

            // notify the media feature manager that the images were removed
            MediaFeatureManager.getInstance().onImageBatchDelete(idList);
        }
    }

    /**
     * Never returns null: no rows or a null cursor give a new empty list.
     */
    public final List<GlobalCloudItem> queryCloudBySelection(SupportSQLiteDatabase writableDatabase, String selection) {
        Cursor cursor = writableDatabase.query(
                SupportSQLiteQueryBuilder.builder("cloud")
                        .columns(Contracts.PROJECTION)
                        .selection(selection, null)
                        .create());
        try {
            if (cursor != null && cursor.moveToFirst()) {
                List<GlobalCloudItem> cloudItems = new ArrayList<>(cursor.getCount());
                do {
                    GlobalCloudItem item = GlobalCloudItem.createFromCloudCursor(cursor);
                    cloudItems.add(item);
                } while (cursor.moveToNext());
                return cloudItems;
            } else {
                return new ArrayList<>();
            }
        } finally {
            // Closing in finally also covers an exception thrown while converting a row.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only fills a new FileHandleRecord from the arguments, and nothing is written to the database
     * here. handleType supplies both the stored numeric value and its name.
     */
    public final FileHandleRecord createFileHandlerRecord(FileHandleRecordHelper.HandleType handleType, String tag, String fromPath, String filePath, long cloudId, long trashId, long mediaStoreFileId) {
        FileHandleRecord fileHandleRecord = new FileHandleRecord();
        fileHandleRecord.setTag(tag);
        fileHandleRecord.setFromPath(fromPath);
        fileHandleRecord.setFilePath(filePath);
        fileHandleRecord.setCloudId(cloudId);
        fileHandleRecord.setTrashId(trashId);
        fileHandleRecord.setMediaStoreFileId(mediaStoreFileId);
        fileHandleRecord.setHandleType(handleType.value());
        fileHandleRecord.setHandleTypeName(handleType.typeName());
        return fileHandleRecord;
    }
}
