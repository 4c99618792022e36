/*
 * Upgrade step that creates the extended_cloud and extended_faceImage views from their version 5
 * definitions and always reports the default result.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.SQLiteView;

public class GalleryDBUpdater102 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult updateResult) {
        SQLiteView.of("extended_cloud").createByVersion(db, 5);
        SQLiteView.of("extended_faceImage").createByVersion(db, 5);
        return UpdateResult.defaultResult();
    }
}
