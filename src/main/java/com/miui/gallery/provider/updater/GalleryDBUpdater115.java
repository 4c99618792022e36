/*
 * Adds an INTEGER column exifEquivalentFocalLength, with default 0, to the shareImage table and
 * returns the default result.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.provider.GalleryDBHelper;

public class GalleryDBUpdater115 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult beforeResult) {
        // Unlike the cloud step, this call runs whether or not any table was recreated earlier.
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("exifEquivalentFocalLength").setType("INTEGER")
                        .setDefaultValue(String.valueOf(0)).build());
        return UpdateResult.defaultResult();
    }
}
