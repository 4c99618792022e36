/*
 * Upgrade step that adds an INTEGER favorite_sync_status column with default value 1 to the
 * favorites table. The column is skipped when an earlier step in the same run reports that it
 * recreated that table.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.provider.GalleryDBHelper;

public class GalleryDBUpdater153 extends GalleryDBUpdater {

    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        // previousResult must be non-null here, since its flag is read without a check.
        if (!previousResult.isRecreateTableFavorite()) {
            GalleryDBHelper.addColumn(db, "favorites", new TableColumn.Builder()
                    .setName("favorite_sync_status")
                    .setType("INTEGER")
                    .setDefaultValue(String.valueOf(1))
                    .build());
        }
        // Returns the default result rather than null.
        return UpdateResult.defaultResult();
    }
}
