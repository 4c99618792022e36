/*
 * Builds an old gallery.db at version 113 and opens it through GalleryDBHelper, which upgrades it
 * to DATABASE_VERSION. The old file is written either from hand-written tables or from the
 * helper's own column lists minus the later columns. The checks cover the added columns and views,
 * the repaired cloud rows, the delete records written to the entity database, and the albums moved
 * out of the cloud table into the album table. A failing step must not stop the later ones, and
 * the scanner must file new photos into the moved albums. Both database singletons are reset
 * around each test, so the helper always opens the file built here.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;
import com.miui.gallery.util.deleterecorder.DeleteRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalleryDBUpgradeTest {
    /**
     * The test application's context, used for the database path, the helper and the scanner.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /** A gallery.db as version 113 left it, before the steps from 114 on. */
    private void createVersion113(boolean withShareImage) {
        // The same path that the helper opens, so the helper finds this file and upgrades it
        // instead of creating a new one.
        File file = mContext.getDatabasePath(GalleryDBHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE cloud (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverType INTEGER, fileName TEXT,"
                + " localFlag INTEGER, localGroupId INTEGER, localImageId INTEGER, fromLocalGroupId INTEGER,"
                + " serverId TEXT, serverStatus TEXT, mimeType TEXT, localFile TEXT)");
        db.execSQL("CREATE TABLE cloudSetting (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountName TEXT)");
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, isFavorite INTEGER)");
        db.execSQL("CREATE TABLE peopleFace (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverId TEXT, groupId TEXT)");
        db.execSQL("CREATE TABLE faceToImages (_id INTEGER PRIMARY KEY AUTOINCREMENT, faceId TEXT, imageServerId TEXT)");
        // Leaving shareImage out makes every step that alters it fail, which
        // aFailingStepDoesNotStopTheUpgrade relies on.
        if (withShareImage) {
            db.execSQL("CREATE TABLE shareImage (_id INTEGER PRIMARY KEY AUTOINCREMENT, fileName TEXT)");
        }
        // Row 4 is an ordinary photo in album 3; its localFlag of 11 must come through the repair
        // unchanged.
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, localGroupId, serverStatus)"
                + " VALUES (4, 1, 'kept.jpg', 11, 3, 'custom')");
        // A row stuck at localFlag 8 after leaving the secret album that points at row 4.
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, localGroupId, localImageId, fromLocalGroupId)"
                + " VALUES (10, 1, 'dirty.jpg', 8, 3, 4, -1000)");
        // Only row 4 is a favorite, so after the upgrade the extended_cloud view shows isFavorite
        // 1 for row 4 and 0 for row 10.
        db.execSQL("INSERT INTO favorites (cloud_id, isFavorite) VALUES (4, 1)");
        // Drawings (DWG) that were never synced, and one that was.
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, mimeType, localFile, serverId)"
                + " VALUES (20, 1, 'plan.dwg', 'image/vnd.dwg', '/sdcard/DCIM/plan.dwg', NULL)");
        // An empty serverId counts as unsynced just as NULL does, so both plan.dwg and draft.dwg
        // are removed.
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, mimeType, localFile, serverId)"
                + " VALUES (21, 1, 'draft.dwg', 'image/vnd.dwg', '/sdcard/DCIM/draft.dwg', '')");
        // This drawing has a serverId, so it stays in the cloud table.
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, mimeType, localFile, serverId)"
                + " VALUES (22, 1, 'synced.dwg', 'image/vnd.dwg', '/sdcard/DCIM/synced.dwg', 's22')");
        db.setVersion(113);
        db.close();
    }

    /**
     * Reads the first column of the first row, and fails the test when the query returns no rows.
     */
    private static long longOf(SupportSQLiteDatabase db, String sql) {
        try (Cursor cursor = db.query(sql)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void upgradeAddsTheNewColumnsAndRepairsDirtyRows() {
        createVersion113(true);
        // Opening the helper for writing is what runs the upgrade steps.
        SupportSQLiteDatabase db = GalleryDBHelper.getInstance(mContext).getWritableDatabase();

        assertEquals(GalleryDBHelper.DATABASE_VERSION, db.getVersion());
        // The new column reads 0 on a row that existed before it was added.
        assertEquals(0, longOf(db, "SELECT exifEquivalentFocalLength FROM cloud WHERE _id=4"));
        // Each of these columns must reach both media tables.
        for (String column : new String[]{"media_store_file_id", "google_backup_state", "key_entry", "thumbnail_upload_status"}) {
            assertTrue(column, GalleryDBHelper.hasColumn(db, "cloud", column));
            assertTrue(column, GalleryDBHelper.hasColumn(db, "shareImage", column));
        }
        assertTrue(GalleryDBHelper.hasColumn(db, "shareImage", "source_pkg"));
        assertTrue(GalleryDBHelper.hasColumn(db, "cloudSetting", "familyUsersInfo"));
        // Step 150 builds the views and adds specialTypeFlagsNew, which the view shows too.
        assertTrue(GalleryDBHelper.hasColumn(db, "extended_cloud", "specialTypeFlagsNew"));
        assertEquals(1, longOf(db, "SELECT isFavorite FROM extended_cloud WHERE _id=4"));
        assertEquals(0, longOf(db, "SELECT isFavorite FROM extended_cloud WHERE _id=10"));
        // The existing favorite gets a favorite_sync_status of 1 from the upgrade.
        assertEquals(1, longOf(db, "SELECT favorite_sync_status FROM favorites WHERE cloud_id=4"));
        // Step 155: the dirty row of an ordinary album goes back to localFlag 5.
        assertEquals(5, longOf(db, "SELECT localFlag FROM cloud WHERE _id=10"));
        assertEquals(11, longOf(db, "SELECT localFlag FROM cloud WHERE _id=4"));
        // Step 156: unsynced drawings leave the cloud table, each with a delete record (reason 95).
        assertEquals(1, longOf(db, "SELECT COUNT(*) FROM cloud WHERE mimeType='image/vnd.dwg'"));
        assertEquals(1, longOf(db, "SELECT COUNT(*) FROM cloud WHERE _id=22"));
        List<DeleteRecord> records = GalleryEntityManager.getInstance().query(DeleteRecord.class, null, null);
        // The entity database was reset in setUp, so these two records can only come from the
        // drawing step: three drawings, one kept, two recorded.
        assertEquals(2, records.size());
        for (DeleteRecord record : records) {
            assertEquals(95, record.getReason());
            assertTrue(record.getPath().endsWith("plan.dwg") || record.getPath().endsWith("draft.dwg"));
        }
    }

    @Test
    public void aFailingStepDoesNotStopTheUpgrade() {
        // Without shareImage, the steps that alter that table fail.
        createVersion113(false);
        SupportSQLiteDatabase db = GalleryDBHelper.getInstance(mContext).getWritableDatabase();

        // The shareImage steps fail on the missing table; the cloud steps after them still run.
        assertFalse(GalleryDBHelper.hasColumn(db, "shareImage", "source_pkg"));
        assertTrue(GalleryDBHelper.hasColumn(db, "cloud", "key_entry"));
        assertEquals(GalleryDBHelper.DATABASE_VERSION, db.getVersion());
    }

    /** The columns of the helper's table, less those that the later steps add. */
    private static String tableSql(String table, List<TableColumn> columns) {
        // albumId and source_pkg are skipped so the old tables lack them, as they did before the
        // steps that add them.
        List<String> definitions = new ArrayList<>();
        for (TableColumn column : columns) {
            if (!column.name.equals("albumId") && !column.name.equals("source_pkg")) {
                definitions.add(column.toSql());
            }
        }
        return "CREATE TABLE " + table + " (" + TextUtils.join(", ", definitions) + ")";
    }

    @Test
    public void upgradeMovesTheAlbumsIntoTheAlbumTableWhereTheScannerFindsThem() throws Exception {
        // A version 113 database whose albums are cloud rows (serverType 0), with a camera album and a photo in it.
        GalleryDBHelper helper = GalleryDBHelper.getInstance(mContext);
        File file = mContext.getDatabasePath(GalleryDBHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(tableSql("cloud", helper.getCloudColumns()));
        old.execSQL(tableSql("shareImage", helper.getShareImageColumns()));
        old.execSQL(tableSql("cloudSetting", helper.getCloudSettingColumns()));
        old.execSQL(tableSql("favorites", helper.getFavoritesColumns()));
        // Row 3 is the camera album as a cloud row with serverType 0.
        old.execSQL("INSERT INTO cloud (_id, serverType, fileName, localPath, localFlag, attributes)"
                + " VALUES (3, 0, 'Camera', 'DCIM/Camera', 0, 0)");
        // Attributes 16 and the baby info must both survive the move into the album table.
        old.execSQL("INSERT INTO cloud (_id, serverType, fileName, localPath, localFlag, attributes, babyInfoJson)"
                + " VALUES (5, 0, 'Baby', 'MIUI/Gallery/cloud/owner/Baby', 0, 16, '{\"peopleId\":\"12\"}')");
        // The photo refers to its album through localGroupId 3, which the upgrade turns into
        // albumId 3.
        old.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, localGroupId, serverStatus)"
                + " VALUES (4, 1, 'kept.jpg', 0, 3, 'custom')");
        old.setVersion(113);
        old.close();
        SupportSQLiteDatabase db = GalleryDBHelper.getInstance(mContext).getWritableDatabase();
        assertEquals(GalleryDBHelper.DATABASE_VERSION, db.getVersion());
        // No album rows are left in the cloud table after the move.
        assertEquals(0, longOf(db, "SELECT COUNT(*) FROM cloud WHERE serverType=0"));
        // The camera album keeps id 3 in the album table, so the photo's albumId still matches it.
        assertEquals(3, longOf(db, "SELECT _id FROM album WHERE name='Camera' AND localPath='DCIM/Camera'"));
        assertEquals(3, longOf(db, "SELECT albumId FROM cloud WHERE _id=4"));
        // The baby info goes into the album's extra JSON under its column's name, the attributes stay.
        assertEquals(16, longOf(db, "SELECT attributes FROM album WHERE _id=5 AND extra LIKE '%babyInfoJson%peopleId%'"));

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File screenshots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        assertTrue(camera.mkdirs() || camera.isDirectory());
        assertTrue(screenshots.mkdirs() || screenshots.isDirectory());
        // Two real JPEGs: one in the moved camera folder and one in a folder that has no album
        // yet.
        for (File image : new File[]{new File(camera, "IMG_1.jpg"), new File(screenshots, "Screenshot_1.jpg")}) {
            try (FileOutputStream out = new FileOutputStream(image)) {
                ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
            assertEquals(ScanResult.Result.SUCCESS, ScannerEngine.getInstance().scanFile(mContext, image.getPath(), 0).getResult());
        }

        // The camera file joins the album that came over; the new folder gets a new album row.
        assertEquals(3, longOf(db, "SELECT COUNT(*) FROM album"));
        // The scanner matches the file's folder to the moved album's localPath and reuses id 3.
        assertEquals(3, longOf(db, "SELECT albumId FROM cloud WHERE fileName='IMG_1.jpg'"));
        // The screenshot's album row is joined by name and path to show that it was made fresh for
        // Pictures/Screenshots.
        assertEquals(1, longOf(db, "SELECT COUNT(*) FROM cloud c JOIN album a ON a._id = c.albumId"
                + " WHERE c.fileName='Screenshot_1.jpg' AND a.name='Screenshots' AND a.localPath='Pictures/Screenshots'"));
    }
}
