/*
 * Decides during a database upgrade step whether the collection guide should be shown, by checking
 * SQLite's sqlite_sequence table for signs that the cloud or shareImage tables ever received rows,
 * and stores the answer in the guide preferences.
 */
package com.miui.gallery.provider.updater;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater158 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult result) {
        // An insert into either table is enough, and the || skips the second query when cloud
        // already qualifies.
        boolean shouldShowCollectionGuide = isTableEverInserted(db, "cloud") || isTableEverInserted(db, "shareImage");
        GalleryPreferences.Guide.setShouldShowCollectionGuide(shouldShowCollectionGuide);
        DefaultLogger.fi("GalleryDBUpdater158", "set shouldShowCollectionGuide: %b", shouldShowCollectionGuide);
        return null;
    }

    public final boolean isTableEverInserted(SupportSQLiteDatabase db, String name) {
        boolean everInserted = true;
        // Starts true so that a failure before moveToFirst, such as sqlite_sequence not existing,
        // makes the fallback count the table as inserted.
        boolean hasFirst = true;
        Cursor cursor = null;
        try {
            // COUNT(*) yields one row, so the value is greater than 0 only when sqlite_sequence
            // holds an entry for the table; an AUTOINCREMENT table never inserted into has none,
            // giving 0 and false.
            cursor = db.query(SupportSQLiteQueryBuilder.builder(
                    "sqlite_sequence").columns(new String[] {
                    "COUNT(*)"
            }).selection("name = ?", new String[]{
                    name
            }).create());
            hasFirst = cursor.moveToFirst();
            everInserted = cursor.getLong(0) > 0L;
        } catch (Exception e) {
            DefaultLogger.e("GalleryDBUpdater158", "query isTableNeverInserted error -> ", e);
            // On failure, fall back to whether a first row was reached (true if the query itself failed)
            everInserted = hasFirst;
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return everInserted;
    }
}
