/*
 * Database upgrade step that passes the database and previous result to RustGalleryDataUpdater.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class GalleryDBUpdater1003 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult lastResult) {
        RustGalleryDataUpdater.doUpdate(db, lastResult);
        // Returns null, not an UpdateResult, to the caller.
        return null;
    }
}
