/*
 * Migrates a gallery database that still has a table_rust table into the layout the rest of the
 * code expects. doUpdate checks which tables exist, then in one transaction ensures the face
 * tables and the extended_faceImage view exist and renames table_rust to table_android. It then
 * creates the peopleRecommend and cloudCache tables when missing, and runs the trash,
 * pinned-collection and face migrations. Last, it prunes and rewrites rows in cloud. All existence
 * checks are taken before any table is created, so later steps act on the state the database had
 * on entry.
 */
package com.miui.gallery.provider.updater;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.db.sqlite3.GallerySQLiteOpenHelperFactory;
import com.miui.gallery.people.group.GroupImageInfo;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.SQLiteView;
import com.miui.gallery.trash.SaveToTrashUtils;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RustGalleryDataUpdater {
    /**
     * Returns UpdateResult.defaultResult() on every path, whether or not a migration ran or
     * failed.
     */
    public static UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult dbResult) {
        long now = System.currentTimeMillis();
        // These flags are read once here; creating a table later does not refresh them.
        boolean isRustTableExist = isTableExists(db, "table_rust");
        boolean isFace2ImagesExist = isTableExists(db, "faceToImages");
        boolean isPeopleFaceExist = isTableExists(db, "peopleFace");
        boolean isPeopleRecommendExist = isTableExists(db, "peopleRecommend");
        boolean isCloudCacheExist = isTableExists(db, "cloudCache");
        DefaultLogger.w("RustGalleryDataUpdater", "isRustTableExist: " + isRustTableExist);
        // The face tables, view and rename run only when table_rust was present at entry.
        if (isRustTableExist) {
            db.beginTransaction();
            try {
                // migrate face
                if (!isFace2ImagesExist || !isPeopleFaceExist) {
                    db.execSQL("DROP VIEW IF EXISTS extended_faceImage");
                    if (!isPeopleFaceExist) {
                        DefaultLogger.w("RustGalleryDataUpdater", "peopleFace not exists");
                        GalleryDBHelper.createTable(db, "peopleFace", GalleryDBHelper.getInstance().getPeopleFaceColumns());
                    }
                    if (!isFace2ImagesExist) {
                        DefaultLogger.w("RustGalleryDataUpdater", "face2images not exists");
                        GalleryDBHelper.createTable(db, "faceToImages", GalleryDBHelper.getInstance().getFace2ImagesColumns());
                    }
                    SQLiteView.of("extended_faceImage").createLatest(db, true);
                }
                StringBuilder renameBuilder = new StringBuilder();
                renameBuilder.append("ALTER TABLE ");
                renameBuilder.append("table_rust");
                renameBuilder.append(" RENAME TO ");
                renameBuilder.append("table_android");
                db.execSQL(renameBuilder.toString());
                DefaultLogger.w("RustGalleryDataUpdater", "rename table success");
            } catch (Exception e) {
                DefaultLogger.w("RustGalleryDataUpdater", e);
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        // peopleRecommend and cloudCache are created whether or not table_rust existed.
        if (!isPeopleRecommendExist) {
            DefaultLogger.w("RustGalleryDataUpdater", "peopleRecommend not exists");
            GalleryDBHelper.createTable(db, "peopleRecommend", GalleryDBHelper.getInstance().getPeopleRecommendColumns());
        }
        if (!isCloudCacheExist) {
            DefaultLogger.w("RustGalleryDataUpdater", "cloudCache not exists");
            GalleryDBHelper.createTable(db, "cloudCache", GalleryDBHelper.getInstance().getCloudCacheColumns());
        }

        if (isRustTableExist) {
            // The three migrations share one try, so an exception in migrateTrashData skips
            // updateGalleryInfodb and migrateFaceData. The cloud delete and update below still
            // run.
            try {
                migrateTrashData(db);
                updateGalleryInfodb(db);
                migrateFaceData();
            } catch (Exception e) {
                DefaultLogger.w("RustGalleryDataUpdater", e);
            }
            // Deletes cloud rows with localFlag -4 and no serverId, plus rows whose serverStatus
            // is 'purged', regardless of localFlag.
            db.delete("cloud", "(localFlag = -4 AND serverId is NULL) or serverStatus = 'purged'", null);
            ContentValues values = new ContentValues();
            values.putNull("secretKey");
            // Clears secretKey on every cloud row that has one, except rows whose localGroupId is
            // -1000.
            db.update("cloud", SQLiteDatabase.CONFLICT_NONE, values, "localGroupId!=-1000 AND secretKey not NULL", null);
            DefaultLogger.w("RustGalleryDataUpdater", "update db all cost: " + (System.currentTimeMillis() - now));
        }
        return UpdateResult.defaultResult();
    }

    /**
     * Looks the name up in sqlite_master, restricted to type 'table', so a view with that name
     * gives false. Any query error also gives false.
     */
    public static boolean isTableExists(SupportSQLiteDatabase db, String table) {
        Cursor c = null;
        try {
            c = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            if (c.moveToFirst()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Copies cloud rows that count as deleted into the trash store, skipping ids the trash already
     * holds. For example, if the trash holds cloudIds {5, 7} and cloud matches _id 5 and 8, only
     * row 8 is saved.
     */
    public static void migrateTrashData(SupportSQLiteDatabase db) {
        Set<Integer> trashedIds = new HashSet<Integer>();
        // Existing trash ids are read through GalleryEntityManager, not through the db argument.
        Cursor cursor = GalleryEntityManager.getInstance().rawQuery(TrashBinItem.class, new String[]{"cloudId"},
                null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                trashedIds.add(cursor.getInt(cursor.getColumnIndex("cloudId")));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        DefaultLogger.w("RustGalleryDataUpdater", "current trashedIds size: " + trashedIds.size());

        cursor = db.query(SupportSQLiteQueryBuilder.builder("cloud")
                .columns(GalleryContract.Cloud.TrashTrans.TRASH_BIN_ITEM_TRANS_PROJECTION)
                .selection("(localFlag = 2 OR (localFlag = 0 AND serverStatus = 'deleted'))", null)
                .create());
        if (cursor != null && cursor.moveToFirst()) {
            List<TrashBinItem> items = new ArrayList<TrashBinItem>();
            do {
                int cloudId = cursor.getInt(cursor.getColumnIndex("_id"));
                if (trashedIds.contains(cloudId)) {
                    DefaultLogger.w("RustGalleryDataUpdater", "current trashedIds size: " + trashedIds.size());
                    continue;
                }
                DefaultLogger.w("RustGalleryDataUpdater", "need migrate cloudId: " + cloudId + " to trash");
                // The item is built from the cursor's current row, so this must happen before
                // moveToNext.
                items.add(TrashBinItem.transFromFullProjectCloudCursor(cursor));
            } while (cursor.moveToNext());
            DefaultLogger.w("RustGalleryDataUpdater", "saveToTrashDB, size: " + items.size());
            // Reached whenever at least one row matched, so it can be called with an empty list if
            // every row was skipped.
            SaveToTrashUtils.saveToTrashDB(items);
        }
        if (cursor != null) {
            // getCount is the number of matched rows, skipped ones included, not the number saved.
            DefaultLogger.w("RustGalleryDataUpdater", "migrate end, size: " + (cursor.getCount()));
            cursor.close();
        }
    }

    /**
     * Sets type to 4 on every pinned collection whose type is 18 or 19. The write goes through
     * GalleryInfoEntityManager, not the db argument.
     */
    public static void updateGalleryInfodb(SupportSQLiteDatabase db) {
        Log.w("RustGalleryDataUpdater", "updateGalleryInfodb");
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(4));
        GalleryInfoEntityManager.getInstance().update(PinnedCollections.class,
                values, "type in (18,19)", null);
    }

    /**
     * Copies four face tables out of face.db unless FaceClusterInfo and FaceInfo both already have
     * rows. Exceptions are not caught here, so they reach doUpdate's catch.
     */
    public static void migrateFaceData() {
        long faceClusterCount = 0, faceInfoCount = 0;
        Log.w("RustGalleryDataUpdater", "migrateFaceData: start");
        Cursor countCursor = GalleryEntityManager.getInstance().rawQuery("SELECT COUNT(*) FROM " + FaceClusterInfo.class.getSimpleName());
        Cursor faceInfoCursor = GalleryEntityManager.getInstance().rawQuery("SELECT COUNT(*) FROM " + FaceInfo.class.getSimpleName());
        // If either count query returns null, both counts stay 0 and the migration goes ahead.
        if (null != countCursor && null != faceInfoCursor) {
            while (countCursor.moveToNext()) {
                faceClusterCount = countCursor.getLong(0);
            }
            while (faceInfoCursor.moveToNext()) {
                faceInfoCount = faceInfoCursor.getLong(0);
            }
            countCursor.close();
            faceInfoCursor.close();
        } else {
            if (countCursor != null) {
                countCursor.close();
            }
            if (faceInfoCursor != null) {
                faceInfoCursor.close();
            }
        }
        // Both counts must be positive to skip. With 10 clusters and 0 faces, the migration still
        // runs.
        if (faceClusterCount > 0 && faceInfoCount > 0) {
            Log.w("RustGalleryDataUpdater", "migrateFaceData stop, exist valid data already");
            return;
        }
        // Opens face.db at version 2 with empty create, upgrade and downgrade hooks. A missing or
        // differently versioned file therefore gets no schema from this helper, and the table
        // check below rejects it.
        SupportSQLiteOpenHelper helper = new GallerySQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(GalleryApp.sGetAndroidContext())
                .name(GalleryApp.sGetAndroidContext().getDatabasePath("face.db").getPath())
                .callback(new SupportSQLiteOpenHelper.Callback(2) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }

                    @Override
                    public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        String sFaceTable = String.format("SELECT NAME FROM sqlite_master WHERE type = 'table' AND NAME IN ('%s', '%s', '%s', '%s')",
                "FaceClusterInfo", "FaceInfo", "GroupInfo", "GroupImageInfo");
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(sFaceTable);
            // Requires all four named tables to exist. If any one is missing, nothing is
            // converted.
            if (cursor != null && cursor.getCount() == 4) {
                // Converts the tables in this order: cluster info, face info, group info, then
                // group image info.
                RustFaceDBUpgradeHelper.ConvertRustData(FaceClusterInfo.class.getSimpleName(), helper);
                RustFaceDBUpgradeHelper.ConvertRustData(FaceInfo.class.getSimpleName(), helper);
                RustFaceDBUpgradeHelper.ConvertRustData(GroupInfo.class.getSimpleName(), helper);
                RustFaceDBUpgradeHelper.ConvertRustData(GroupImageInfo.class.getSimpleName(), helper);
                cursor.close();
            } else {
                Log.w("RustGalleryDataUpdater", "migrateFaceData fail, face table is invalid");
            }
        } finally {
            // Runs on both success and failure, so the cursor is closed even if a conversion
            // throws. The helper is always released here as well.
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        Log.w("RustGalleryDataUpdater", "migrateFaceData: finish");
    }
}
