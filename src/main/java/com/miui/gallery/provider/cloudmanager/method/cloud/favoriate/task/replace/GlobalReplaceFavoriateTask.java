/*
 * Moves an item's favorites entry from an old cloud id to a new one, in both the favorites table
 * and the in-memory MediaManager cache. Both ids are fixed at construction. executeItem looks up
 * the favorites rows that refer to the old id, rewrites their cloud_id column to the new id,
 * writes a replace record, and then swaps the id in the cache. If no row refers to the old id,
 * nothing is changed or recorded.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.replace;

import android.content.ContentValues;
import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.base.GlobalFavoriateBaseTask;
import com.miui.gallery.util.FileHandleRecordHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class GlobalReplaceFavoriateTask extends GlobalFavoriateBaseTask {

    // new cloudId
    public long mNewId;
    // old cloudId
    public long mOldId;

    public GlobalReplaceFavoriateTask(Context context, GlobalCloudItem globalCloudItem, Map<Long, Long> validatedMap, long oldId, long newId) {
        super(context, globalCloudItem, validatedMap);
        this.mNewId = newId;
        this.mOldId = oldId;
    }

    @Override
    public String getInvokerTag() {
        return "GlobalReplaceFavoriateTask";
    }

    @Override
    public void executeItem(SupportSQLiteDatabase db, MediaManager manager, GlobalCloudItem globalCloudItem) throws Exception {
        // The lookup gets a one-element list holding only the old id; the set it returns is the
        // only input to the update below.
        Set<Long> oldFavoriates = queryExistFavoritesTableById(db, Arrays.asList(mOldId));
        if (oldFavoriates.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("cloud_id", mNewId);
            // The rows found are updated in one call, so every favorites row for the old id is
            // moved to the new id together.
            updateFavoriateByIds(db, new ArrayList<>(oldFavoriates), values);
            FileHandleRecordHelper.recordHandleReplaceFavoriate("", getInvokerTag(), mNewId, mOldId, 0L);
            // The cache is updated only after the table, with remove before insert, so both end up
            // pointing at the new id.
            manager.removeFromFavorites(mOldId);
            manager.insertToFavorites(mNewId);
        }
    }
}
