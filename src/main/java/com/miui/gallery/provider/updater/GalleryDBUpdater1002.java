/*
 * Upgrade step that runs the shared Rust data update, creates the cardLicense and cardLicenseMedia
 * tables from the column sets held by the helper, then seeds preset system card licenses into the
 * same database.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater1002 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult updateResult) {
        RustGalleryDataUpdater.doUpdate(db, updateResult);
        GalleryDBHelper.createTable(db, "cardLicense", GalleryDBHelper.getInstance().getCardLicenseColumns());
        GalleryDBHelper.createTable(db, "cardLicenseMedia", GalleryDBHelper.getInstance().getCardLicenseMediaColumns());
        DefaultLogger.d("GalleryDBUpdater1002", "GalleryDBUpdater1002 : create cardLicense");
        // Runs after both tables are created and receives the same db handle.
        CardLicenseRepositoryImpl.getInstance().addPreSetSystemCardLicense(db);
        return UpdateResult.defaultResult();
    }
}
