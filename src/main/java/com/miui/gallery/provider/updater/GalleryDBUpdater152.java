/*
 * Database upgrade step that changes no schema: it only logs that it ran, stores a true
 * "updateFlag" preference through PreferenceHelper, and returns null.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater152 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        DefaultLogger.i("GalleryDBUpdater", "GalleryDBUpdater152 work");
        PreferenceHelper.putBoolean("updateFlag", true);
        return null;
    }
}
