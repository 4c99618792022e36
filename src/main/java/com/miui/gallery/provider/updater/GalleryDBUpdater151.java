/*
 * Logs that it ran, then adds the same six columns to both the cloud and shareImage tables.
 * media_store_file_id, delete_time and expire_time are added as INTEGER, and google_media_id,
 * google_cloud_key and google_backup_state as TEXT.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater151 extends GalleryDBUpdater {

    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult beforeResult) {
        DefaultLogger.i("GalleryDBUpdater", "GalleryDBUpdater151 work");
        // None of these columns gets a default value. beforeResult is not read, so addColumn is
        // called even when an earlier step in the run recreated the cloud table.
        GalleryDBHelper.addColumn(db, "cloud",
                new TableColumn.Builder().setName("media_store_file_id").setType("INTEGER").build());
        GalleryDBHelper.addColumn(db, "cloud",
                new TableColumn.Builder().setName("delete_time").setType("INTEGER").build());
        GalleryDBHelper.addColumn(db, "cloud",
                new TableColumn.Builder().setName("expire_time").setType("INTEGER").build());
        GalleryDBHelper.addColumn(db, "cloud",
                new TableColumn.Builder().setName("google_media_id").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "cloud",
                new TableColumn.Builder().setName("google_cloud_key").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "cloud",
                new TableColumn.Builder().setName("google_backup_state").setType("TEXT").build());

        // The shareImage block repeats the cloud block with the same order, names and types. A
        // column added to one block should be mirrored in the other so both tables stay alike.
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("media_store_file_id").setType("INTEGER").build());
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("delete_time").setType("INTEGER").build());
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("expire_time").setType("INTEGER").build());
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("google_media_id").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("google_cloud_key").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "shareImage",
                new TableColumn.Builder().setName("google_backup_state").setType("TEXT").build());

        return null;
    }
}
