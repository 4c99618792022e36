/*
 * Drops and recreates the cloud and cloudSetting tables from GalleryDBHelper's column sets, each
 * only if an earlier step in this run has not already recreated it. The returned UpdateResult
 * marks which tables it rebuilt, so that steps such as GalleryDBUpdater19 can check those flags.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryDBHelper;

public class GalleryDBUpdater18 extends GalleryDBUpdater {

    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        UpdateResult.Builder builder = new UpdateResult.Builder();
        if (!previousResult.isRecreateTableCloud()) {
            // Dropping the table discards all of its existing rows; only the schema is rebuilt.
            GalleryDBHelper.dropTable(db, "cloud");
            GalleryDBHelper.createTable(db, "cloud", GalleryDBHelper.getInstance().getCloudColumns());
            builder.recreateTableCloud();
        }

        if (!previousResult.isRecreateTableCloudSettings()) {
            GalleryDBHelper.dropTable(db, "cloudSetting");
            GalleryDBHelper.createTable(db, "cloudSetting", GalleryDBHelper.getInstance().getCloudSettingColumns());
            builder.recreateTableCloudSettings();
        }
        return builder.build();
    }
}
