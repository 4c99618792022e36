/*
 * Checks that GalleryDBHelper upgrades older gallery databases to DATABASE_VERSION. The first test
 * builds the newest schema and turns it back into a Rust build's layout at version 158, with
 * sample cloud rows. It adds a face.db with people, faces and groups, plus a pinned album, then
 * opens the helper. It checks which cloud rows survive, the trash bin, the faces moved into the
 * entity manager's tables with new flag values, and the pin's type. The second test writes a bare
 * version-13 schema and checks that the upgrade adds every cloud column and the late tables.
 */
package com.miui.gallery.provider.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A gallery.db that a Rust build left (version 158, a table_rust, no peopleRecommend/cloudCache, its faces in
 * face.db) opens at the current version through the steps 170-1003.
 */
@RunWith(RobolectricTestRunner.class)
public class RustDataUpgradeTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // The same three resets run before and after each test, so neither test sees the other's
        // database files or cached managers.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        DataLayerTestSupport.resetGalleryInfo();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        DataLayerTestSupport.resetGalleryInfo();
    }

    /**
     * Every part of the Rust layout is written directly with SQLiteDatabase, bypassing the helper,
     * so the helper's next open finds an old version and runs the upgrade.
     */
    private void createRustDatabase() throws Exception {
        // The latest schema, then turned back into what the Rust build left.
        GalleryDBHelper.getInstance(mContext).getWritableDatabase();
        // The helper is reset once the schema exists. The file itself remains, since the open
        // below has no create flag and would fail on a missing file.
        DataLayerTestSupport.resetDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath(GalleryDBHelper.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping these two tables and adding table_rust gives the shape the upgrade is expected
        // to repair.
        db.execSQL("DROP TABLE peopleRecommend");
        db.execSQL("DROP TABLE cloudCache");
        db.execSQL("CREATE TABLE table_rust (_id INTEGER PRIMARY KEY)");
        // trashed (local delete), synced and deleted on the server, purged, never-synced local delete, a secret row
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, localGroupId, localFile, secretKey)"
                + " VALUES (1, 1, 'trashed.jpg', 2, 1, '/sdcard/DCIM/Camera/trashed.jpg', X'01')");
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, serverStatus, serverId, localGroupId)"
                + " VALUES (2, 1, 'gone.jpg', 0, 'deleted', 's2', 1)");
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, serverStatus, serverId, localGroupId)"
                + " VALUES (3, 1, 'purged.jpg', 0, 'purged', 's3', 1)");
        // This row and the purged row above are expected to be missing after the upgrade.
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, localGroupId)"
                + " VALUES (4, 1, 'never.jpg', -4, 1)");
        // Row 5's secret key is expected to survive the upgrade, unlike row 1's.
        db.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, localGroupId, secretKey)"
                + " VALUES (5, 1, 'secret.jpg', 0, -1000, X'02')");
        // Version 158 makes the helper's next open run the upgrade steps from there up to the
        // current version.
        db.setVersion(158);
        db.close();

        // The faces live in a separate face.db, created here with the Rust build's four tables.
        File faceDb = mContext.getDatabasePath("face.db");
        SQLiteDatabase face = SQLiteDatabase.openOrCreateDatabase(faceDb, null);
        face.execSQL("CREATE TABLE FaceClusterInfo (clusterId INTEGER, clusterCenter TEXT, version INTEGER,"
                + " relationType INTEGER, faceName TEXT, relationText TEXT, coverFaceId INTEGER, similarityJson TEXT,"
                + " localFlag INTEGER, mergeFlag INTEGER, extras TEXT, serverClusterId TEXT, modifyTime INTEGER,"
                + " visibilityType INTEGER, eTag INTEGER, opSource INTEGER, coverServerId INTEGER, clientModifyTime INTEGER)");
        face.execSQL("CREATE TABLE FaceInfo (faceId INTEGER, mediaId INTEGER, serverId INTEGER, mediaType INTEGER,"
                + " startTime REAL, endTime REAL, keyFaceFrame INTEGER, keyPoint TEXT, angle TEXT, confidence REAL,"
                + " age INTEGER, smile INTEGER, leftTopX REAL, leftTopY REAL, rightBottomX REAL, rightBottomY REAL,"
                + " groupId INTEGER, version INTEGER, faceFlag INTEGER, originGroupId TEXT)");
        face.execSQL("CREATE TABLE GroupInfo (groupName TEXT, localId TEXT, serverId TEXT, type INTEGER,"
                + " localFlag INTEGER, visibilityType INTEGER, coverMediaId TEXT, coverServerId TEXT, eTag TEXT,"
                + " peopleIdJson TEXT, serverStatus TEXT, clientModifyTime INTEGER)");
        face.execSQL("CREATE TABLE GroupImageInfo (cloudId TEXT, mediaId INTEGER, serverGroupId TEXT,"
                + " localGroupId TEXT, localFlag INTEGER, serverTag INTEGER, serverStatus INTEGER)");
        // a synced person shown (flag 0, visible), a face of it in the cloud's "done" state (2)
        face.execSQL("INSERT INTO FaceClusterInfo (clusterId, faceName, localFlag, visibilityType, serverClusterId)"
                + " VALUES (7, 'Ann', 0, 1, 'sc7')");
        // This face's flag of 2 is expected to arrive as 16 after the migration.
        face.execSQL("INSERT INTO FaceInfo (faceId, mediaId, groupId, faceFlag) VALUES (70, 1, 7, 2)");
        // This group's flag 3 and visibility 0 are expected to become 8 and 8. Its JSON names one
        // member, which matches its count of 1.
        face.execSQL("INSERT INTO GroupInfo (groupName, localId, serverId, localFlag, visibilityType, peopleIdJson)"
                + " VALUES ('us', 'g1', 'sg1', 3, 0, '{\"count\":1,\"member\":[{\"serverId\":\"sc7\"}]}')");
        // its member count does not match its members: not taken
        face.execSQL("INSERT INTO GroupInfo (groupName, localId, peopleIdJson)"
                + " VALUES ('bad', 'g2', '{\"count\":2,\"member\":[{\"serverId\":\"sc7\"}]}')");
        // This group image row's flag of 4 is expected to arrive as 512.
        face.execSQL("INSERT INTO GroupImageInfo (cloudId, mediaId, localGroupId, localFlag) VALUES ('1', 1, 'g1', 4)");
        face.close();

        // a pin of the Rust build's types 18/19 (its album kinds that this build shows as type 4)
        GalleryInfoEntityManager.getInstance().getDatabase().execSQL(
                "INSERT INTO pinned_collections (type, local_collection_id, name) VALUES (18, 'rust-pin', 'Pin')");
    }

    /**
     * Looks the name up in sqlite_master with type 'table', so a missing table gives an empty
     * cursor and false.
     */
    private static boolean hasTable(SupportSQLiteDatabase db, String table) {
        try (Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new Object[]{table})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Asserts there is at least one row and returns its first column as text. The cursor is closed
     * even when the assertion fails.
     */
    private static String one(Cursor cursor) {
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aRustBuildsDatabaseOpensAtTheCurrentVersionWithItsTrashAndFaces() throws Exception {
        createRustDatabase();

        // This first open through the helper runs the whole upgrade from 158.
        SupportSQLiteDatabase db = GalleryDBHelper.getInstance(mContext).getWritableDatabase();

        assertEquals(GalleryDBHelper.DATABASE_VERSION, db.getVersion());
        // table_rust is removed and table_android appears. The last test shows table_android is
        // absent when no Rust database was upgraded.
        assertFalse(hasTable(db, "table_rust"));
        assertTrue(hasTable(db, "table_android"));
        assertTrue(hasTable(db, "peopleRecommend"));
        assertTrue(hasTable(db, "cloudCache"));
        // the purged row and the never-synced local delete are gone; the trashed rows stay
        assertEquals("1,2,5", one(db.query("SELECT group_concat(_id) FROM (SELECT _id FROM cloud ORDER BY _id)")));
        // Row 1's secret key is cleared, while row 5's stays byte for byte, reading back as hex
        // 02.
        assertNull(one(db.query("SELECT secretKey FROM cloud WHERE _id = 1")));
        assertEquals("02", one(db.query("SELECT hex(secretKey) FROM cloud WHERE _id = 5")));

        GalleryEntityManager entities = GalleryEntityManager.getInstance();
        // the trashed and the server-deleted rows are in the trash bin
        assertEquals("1,2", one(entities.rawQuery("SELECT group_concat(cloudId) FROM (SELECT cloudId FROM TrashBinItem ORDER BY cloudId)")));
        // the faces came over from face.db with the flags of this build
        assertEquals("Ann|1|4", one(entities.rawQuery(
                "SELECT faceName || '|' || localFlag || '|' || visibilityType FROM FaceClusterInfo WHERE clusterId = 7")));
        // Face 70's flag 2 arrives as 16. The person checked above arrived with localFlag 1 and
        // visibility 4, from 0 and 1.
        assertEquals("16", one(entities.rawQuery("SELECT faceFlag FROM FaceInfo WHERE faceId = 70")));
        // Only g1 is in GroupInfo, so the group whose count disagreed with its members was
        // dropped. g1's flag 3 and visibility 0 became 8 and 8.
        assertEquals("g1|8|8", one(entities.rawQuery(
                "SELECT group_concat(localId || '|' || localFlag || '|' || visibilityType) FROM GroupInfo")));
        // The group image row's flag 4 reads back as 512.
        assertEquals("512", one(entities.rawQuery("SELECT localFlag FROM GroupImageInfo WHERE localGroupId = 'g1'")));
        // The pin inserted with type 18 reads back as type 4.
        assertEquals("4", one(GalleryInfoEntityManager.getInstance().rawQuery(
                "SELECT type FROM pinned_collections WHERE local_collection_id = 'rust-pin'")));
        // the cloud table had rows: the collection guide is to show, and that is kept
        assertTrue(GalleryPreferences.Guide.isEverSetShouldShowCollectionGuide());
        assertTrue(GalleryPreferences.Guide.shouldShowCollectionGuide());
    }

    /** A gallery.db as the oldest version left it, before the first step (14). */
    @Test
    public void theOldestDatabaseOpensWithEveryTableAndCloudColumnTheCodeReads() throws Exception {
        // Tables are written by hand at version 13, with only a few columns in cloud, so every
        // upgrade step from the first one runs.
        File file = mContext.getDatabasePath(GalleryDBHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE cloud (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverType INTEGER, fileName TEXT,"
                + " localFile TEXT)");
        old.execSQL("CREATE TABLE cloudSetting (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountName TEXT)");
        old.execSQL("CREATE TABLE shareImage (_id INTEGER PRIMARY KEY AUTOINCREMENT, fileName TEXT)");
        old.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, isFavorite INTEGER)");
        old.execSQL("CREATE TABLE peopleFace (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverId TEXT, groupId TEXT)");
        old.execSQL("CREATE TABLE faceToImages (_id INTEGER PRIMARY KEY AUTOINCREMENT, faceId TEXT, imageServerId TEXT)");
        old.setVersion(13);
        old.close();

        GalleryDBHelper helper = GalleryDBHelper.getInstance(mContext);
        SupportSQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(GalleryDBHelper.DATABASE_VERSION, db.getVersion());
        // Each column that the helper reports for cloud must exist after the upgrade; a failure
        // names the missing column.
        for (TableColumn column : helper.getCloudColumns()) {
            assertTrue(column.name, GalleryDBHelper.hasColumn(db, "cloud", column.name));
        }
        // the tables that only the late steps make (170 on)
        for (String table : new String[]{"album", "peopleRecommend", "cloudCache", "cardLicense", "cardLicenseMedia"}) {
            assertTrue(table, hasTable(db, table));
        }
        // Querying and closing is enough here, because the query throws if extended_cloud cannot
        // be read.
        db.query("SELECT * FROM extended_cloud").close();
        db.query("SELECT * FROM extended_faceImage").close();
        // no Rust build left it: nothing was migrated
        assertFalse(hasTable(db, "table_android"));
    }
}
