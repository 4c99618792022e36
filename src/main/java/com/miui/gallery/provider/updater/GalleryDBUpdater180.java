/*
 * Passes the database and the previous result to RustGalleryDataUpdater.doUpdate, then returns the
 * default result regardless of what that call did.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class GalleryDBUpdater180 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        RustGalleryDataUpdater.doUpdate(db, previousResult);
        return UpdateResult.defaultResult();
    }
}
