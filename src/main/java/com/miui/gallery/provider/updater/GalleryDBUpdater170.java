/*
 * Upgrade step that passes the database and incoming result to RustGalleryDataUpdater.doUpdate.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class GalleryDBUpdater170 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult result) {
        RustGalleryDataUpdater.doUpdate(db, result);
        // Returns the default result rather than the result object passed in above.
        return UpdateResult.defaultResult();
    }
}
