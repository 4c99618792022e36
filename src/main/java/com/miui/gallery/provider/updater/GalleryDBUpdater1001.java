/*
 * Upgrade step that only runs the shared Rust data update and reports the default result, ignoring
 * that update's return value.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class GalleryDBUpdater1001 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult updateResult) {
        RustGalleryDataUpdater.doUpdate(db, updateResult);
        return UpdateResult.defaultResult();
    }
}
