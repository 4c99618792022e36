/*
 * One schema step of the upgrade chain: the same INTEGER column goes into both the cloud and
 * shareImage tables, and the step reports the default result, marking no table as rebuilt.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.dao.base.TableColumn;

/** Adds the download status of the originals (downloadFileStatus) to the media tables. */
public class GalleryDBUpdater1004 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult lastResult) {
        TableColumn column = new TableColumn.Builder().setName("downloadFileStatus").setType("INTEGER").build();
        GalleryDBHelper.addColumn(db, "cloud", column);
        GalleryDBHelper.addColumn(db, "shareImage", column);
        return UpdateResult.defaultResult();
    }
}
