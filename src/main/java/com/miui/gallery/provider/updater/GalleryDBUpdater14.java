/*
 * Drops and recreates the cloud and cloudSetting tables from the column lists that GalleryDBHelper
 * supplies. It skips any table that an earlier step in the same run already recreated. Each
 * recreation is recorded in the returned result so that later steps can tell.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryDBHelper;

/**
 * 新建两张云空间表
 */
public class GalleryDBUpdater14 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult beforeResult) {
        UpdateResult.Builder updateResult = new UpdateResult.Builder();
        if (!beforeResult.isRecreateTableCloud()) {
            GalleryDBHelper.dropTable(db, "cloud");
            GalleryDBHelper.createTable(db, "cloud", GalleryDBHelper.getInstance().getCloudColumns());
            // This flag is what GalleryDBUpdater114 checks on its incoming result to skip adding
            // its column to cloud.
            updateResult.recreateTableCloud();
        }

        if (!beforeResult.isRecreateTableCloudSettings()) {
            GalleryDBHelper.dropTable(db, "cloudSetting");
            GalleryDBHelper.createTable(db, "cloudSetting", GalleryDBHelper.getInstance().getCloudSettingColumns());
            updateResult.recreateTableCloudSettings();
        }

        return updateResult.build();
    }
}
