/*
 * Logs that it ran and builds the extended_cloud and extended_faceImage views at version 6 through
 * SQLiteView. It then adds a TEXT column specialTypeFlagsNew to both the cloud and shareImage
 * tables.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.SQLiteView;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater150 extends GalleryDBUpdater {

    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult beforeResult) {
        DefaultLogger.i("GalleryDBUpdater", "GalleryDBUpdater150 work");
        SQLiteView.of("extended_cloud").createByVersion(db, 6);
        SQLiteView.of("extended_faceImage").createByVersion(db, 6);
        // The same column name and type go into cloud and shareImage, which keeps the two tables'
        // columns matched.
        GalleryDBHelper.addColumn(db, "cloud",
                new TableColumn.Builder().setName("specialTypeFlagsNew").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("specialTypeFlagsNew").setType("TEXT").build());
        return null;
    }
}
