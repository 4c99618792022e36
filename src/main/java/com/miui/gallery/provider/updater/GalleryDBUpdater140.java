/*
 * Logs that it ran, then adds two TEXT columns, homeSyncInfo and familyUsersInfo, to the
 * cloudSetting table and returns the default result.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater140 extends GalleryDBUpdater {

    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult beforeResult) {
        DefaultLogger.i("GalleryDBUpdater", "GalleryDBUpdater140 work");
        // beforeResult is not read here, so these columns are added even when an earlier step
        // recreated cloudSetting.
        GalleryDBHelper.addColumn(db, "cloudSetting",
                new TableColumn.Builder().setName("homeSyncInfo").setType("TEXT").build());
        GalleryDBHelper.addColumn(db, "cloudSetting",
                new TableColumn.Builder().setName("familyUsersInfo").setType("TEXT").build());
        return UpdateResult.defaultResult();
    }
}
