/*
 * Same body as GalleryDBUpdater180: it hands the database and previous result to
 * RustGalleryDataUpdater.doUpdate, then returns the default result.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class GalleryDBUpdater192 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        RustGalleryDataUpdater.doUpdate(db, previousResult);
        return UpdateResult.defaultResult();
    }
}
