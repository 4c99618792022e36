/*
 * Upgrade step adding an index on cloud.localGroupId, skipped when the incoming result flags the
 * cloud table for recreation; both paths return the default result.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryDBHelper;

public class GalleryDBUpdater101 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult updateResult) {
        if (updateResult.isRecreateTableCloud()) {
            return UpdateResult.defaultResult();
        }
        GalleryDBHelper.createIndex(db, "index_local_group_id", "cloud", "localGroupId");
        return UpdateResult.defaultResult();
    }
}
