/*
 * Adds three TEXT columns to the shareImage table, source_pkg, realSize and realDateModified, with
 * one addColumn call each. It returns the default result without reading the earlier result.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.provider.GalleryDBHelper;

public class GalleryDBUpdater116 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult beforeResult) {
        // None of these columns gets a default value, unlike the focal-length columns added in
        // other steps.
        GalleryDBHelper
                .addColumn(db, "shareImage", new TableColumn.Builder().setName("source_pkg").setType("TEXT").build());
        GalleryDBHelper
                .addColumn(db, "shareImage", new TableColumn.Builder().setName("realSize").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("realDateModified").setType("TEXT").build());
        return UpdateResult.defaultResult();
    }
}
