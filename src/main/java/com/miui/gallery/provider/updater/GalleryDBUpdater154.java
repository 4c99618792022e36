/*
 * Upgrade step that adds two TEXT columns, key_entry and thumbnail_upload_status, to both the
 * cloud and shareImage tables, then logs and returns null.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater154 extends GalleryDBUpdater {

    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        DefaultLogger.i("GalleryDBUpdater", "GalleryDBUpdater154 work");
        // Neither a default value nor a previousResult check is used, so all four columns are
        // added every time this step runs, whatever earlier steps did.
        GalleryDBHelper.addColumn(db, "cloud", new TableColumn.Builder().setName("key_entry").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "cloud", new TableColumn.Builder().setName("thumbnail_upload_status").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "shareImage", new TableColumn.Builder().setName("key_entry").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "shareImage", new TableColumn.Builder().setName("thumbnail_upload_status").setType("TEXT").build());
        return null;
    }
}
