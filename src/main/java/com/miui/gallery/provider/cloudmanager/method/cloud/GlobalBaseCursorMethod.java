/*
 * Splits a method call into a preparation step that loads the items to act on and an execution
 * step that runs only when that list passes BaseMiscUtil.isValid. queryGlobalCloudItems is a
 * shared loader that subclasses can use during preparation: it turns a list of cloud ids into
 * GlobalCloudItem objects, querying through queryCloudCursorByIdList from GlobalBaseMethod.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.qos.logback.core.util.CloseUtil;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Method that first prepares the data to operate on and then executes on it.
 *
 * @param <T> type of the prepared items
 */
public abstract class GlobalBaseCursorMethod<T> extends GlobalBaseMethod {
    @Override
    public void doExecute(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, String uuid, Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) throws Exception {
        List<T> cloudItems = prepareDataBranch(context, writableDatabase, mediaManager, uuid, extras, result, managedLocalIds);
        if (BaseMiscUtil.isValid(cloudItems)) {
            // executeMethod gets the result Bundle in its extras parameter, not the request
            // extras.
            executeMethod(context, writableDatabase, mediaManager, cloudItems, result, managedLocalIds);
        }
    }

    /**
     * Queries in chunks of 200 ids so each IN clause stays bounded; e.g. 450 ids give queries for
     * 200, 200 and 50. Rows are appended chunk by chunk, and ids with no row are skipped. An empty
     * list returns an empty list without querying, and idList must not be null.
     */
    public final List<GlobalCloudItem> queryGlobalCloudItems(SupportSQLiteDatabase writableDatabase, List<Long> idList, String selection) {
        int offset = 0;
        int totalSize = idList.size();
        List<GlobalCloudItem> items = new ArrayList<>(totalSize);
        Cursor cursor = null;
        try {
            while (offset < totalSize) {
                int batchSize = Math.min(totalSize - offset, 200);
                cursor = queryCloudCursorByIdList(writableDatabase, idList.subList(offset, offset + batchSize), selection);
                // A null or empty cursor only advances the offset, so one empty chunk does not
                // stop the remaining chunks.
                if (cursor == null || cursor.getCount() == 0) {
                    CloseUtil.closeQuietly(cursor);
                    offset += batchSize;
                    continue;
                }
                cursor.moveToFirst();
                do {
                    items.add(GlobalCloudItem.createFromCloudCursor(cursor));
                } while (cursor.moveToNext());
                // Each chunk's cursor is closed before the next query. The finally block covers
                // the cursor left open by an exception.
                CloseUtil.closeQuietly(cursor);
                offset += batchSize;
            }

        } finally {
            CloseUtil.closeQuietly(cursor);
        }
        return items;
    }

    public abstract void executeMethod(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, List<T> cloudItems, Bundle extras, ArrayList<Long> managedLocalIds) throws Exception;

    public abstract List<T> prepareDataBranch(Context context, SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, String uuid, Bundle extras, Bundle result, ArrayList<Long> managedLocalIds) throws Exception;
}
