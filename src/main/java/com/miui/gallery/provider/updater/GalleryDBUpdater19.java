/*
 * Adds an index on cloud.fileName and an index on dateModified DESC, _id DESC. Both are skipped
 * when an earlier step in this run recreated the cloud table.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryDBHelper;

public class GalleryDBUpdater19  extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        // GalleryDBUpdater18 sets this flag when it rebuilds the cloud table.
        if (!previousResult.isRecreateTableCloud()) {
            GalleryDBHelper.createIndex(db, "index_fileName", "cloud", "fileName");
            GalleryDBHelper.createIndex(db, "index_sort", "cloud", "dateModified DESC, _id DESC");
        }
        return UpdateResult.defaultResult();
    }
}
