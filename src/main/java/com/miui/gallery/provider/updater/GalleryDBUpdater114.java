/*
 * Adds an INTEGER column exifEquivalentFocalLength, with default 0, to the cloud table, unless an
 * earlier step in the same upgrade run already recreated that table.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.provider.GalleryDBHelper;

public class GalleryDBUpdater114 extends GalleryDBUpdater {

    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult beforeResult) {
        // When that flag is set, this step adds nothing and just returns the default result.
        if (beforeResult.isRecreateTableCloud()) {
            return UpdateResult.defaultResult();
        }

        GalleryDBHelper.addColumn(db, "cloud", new TableColumn.Builder().setName("exifEquivalentFocalLength")
                .setType("INTEGER").setDefaultValue(String.valueOf(0)).build());
        return UpdateResult.defaultResult();
    }
}
