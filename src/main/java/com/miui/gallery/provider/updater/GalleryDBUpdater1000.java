/*
 * Runs the shared Rust data update, then decides once whether the collection guide should be
 * shown. If that preference was ever set it stops; otherwise it records whether the cloud or
 * shareImage table ever received rows. SQLite adds a row to sqlite_sequence the first time an
 * AUTOINCREMENT table gets an insert, so that row's presence is the test.
 */
package com.miui.gallery.provider.updater;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryDBUpdater1000 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult updateResult) {
        RustGalleryDataUpdater.doUpdate(db, updateResult);
        // Skipping here keeps an earlier decision from being overwritten when this step runs
        // again.
        if (GalleryPreferences.Guide.isEverSetShouldShowCollectionGuide()) {
            DefaultLogger.e("GalleryDBUpdater1000", "collection guide had ever showed, just return");
            return null;
        }

        /*
         * 表cloud或shareImage曾插入过数据时显示收藏引导页；
         * 通过序列表sqlite_sequence中name为表名的记录来判断表是否插入过数据。
         * */
        boolean shouldShow = isTableEverInserted(db, "cloud")
                || isTableEverInserted(db, "shareImage");
        // Short-circuit: shareImage is queried only when cloud shows no inserts, and a failed
        // query on either counts as true.
        GalleryPreferences.Guide.setShouldShowCollectionGuide(shouldShow);
        DefaultLogger.fi("GalleryDBUpdater1000", "set shouldShowCollectionGuide: %b", shouldShow);
        // Both paths return null rather than UpdateResult.defaultResult(), so this step hands its
        // caller no result object.
        return null;
    }

    public final boolean isTableEverInserted(SupportSQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        // a failed query counts as inserted; a failed read falls back to whether a row was found
        boolean everInserted = true;
        try {
            cursor = db.query(SupportSQLiteQueryBuilder.builder("sqlite_sequence")
                    .columns(new String[]{"COUNT(*)"})
                    .selection("name = ?", new String[]{tableName})
                    .create());
            everInserted = cursor.moveToFirst();
            // COUNT(*) yields one row even with no match, so the count decides: for example 1 when
            // the table has a sequence row and 0 when it never had an insert.
            return cursor.getLong(0) > 0;
        } catch (Exception e) {
            DefaultLogger.e("GalleryDBUpdater1000", "query isTableNeverInserted error -> ", e);
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return everInserted;
    }

}
