/*
 * Logs that it ran, then drops the shareSubUbifocus and ownerSubUbifocus tables and returns the
 * default result. No table is created in their place.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater141 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult beforeResult) {
        DefaultLogger.i("GalleryDBUpdater", "GalleryDBUpdater141 work");
        GalleryDBHelper.dropTable(db, "shareSubUbifocus");
        GalleryDBHelper.dropTable(db, "ownerSubUbifocus");
        return UpdateResult.defaultResult();
    }
}
