/*
 * Builds a version 113 gallery.db by hand with two baby albums in the old cloud table. It stores a
 * person marked with babyAlbum 1 for each album, then opens the database through GalleryDBHelper
 * so that the upgrade runs. Only the person whose album was synced loses the mark. Both database
 * singletons are reset around the test, so the persons and the old file belong to this test alone.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.dao.GalleryEntityManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Step 157 of the schema: the people of synced baby albums (albums of the old cloud table with baby info and a
 * person) lose the baby album mark that an older build left on them.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyAlbumUpgradeTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * The babyAlbum mark in the extras JSON is what the upgrade may clear; the serverClusterId is
     * what a cloud row's peopleId points at.
     */
    private static void person(String serverClusterId) {
        FaceClusterInfo person = new FaceClusterInfo();
        person.setServerClusterId(serverClusterId);
        person.setExtras("{\"babyAlbum\":1}");
        GalleryEntityManager.getInstance().insert(person);
    }

    /**
     * Looks the person up by server cluster id, then parses its extras and reads the mark; a
     * missing person or key throws and fails the test.
     */
    private static int markOf(String serverClusterId) throws Exception {
        FaceClusterInfo stored = GalleryEntityManager.getInstance().find(FaceClusterInfo.class,
                "serverClusterId = ?", new String[]{serverClusterId});
        return new JSONObject(stored.getExtras()).getInt("babyAlbum");
    }

    @Test
    public void theUpgradeClearsTheMarkOfSyncedBabyAlbumsPeople() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The helper opens this same path, so the file built here is the one that gets upgraded.
        File file = context.getDatabasePath(GalleryDBHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The cloud table carries babyInfoJson and peopleId, which let the upgrade find the person
        // of each baby album.
        old.execSQL("CREATE TABLE cloud (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverType INTEGER, fileName TEXT,"
                + " localFlag INTEGER, localGroupId INTEGER, localImageId INTEGER, fromLocalGroupId INTEGER,"
                + " serverId TEXT, serverStatus TEXT, mimeType TEXT, localFile TEXT, babyInfoJson TEXT,"
                + " peopleId TEXT)");
        old.execSQL("CREATE TABLE cloudSetting (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountName TEXT)");
        old.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, isFavorite INTEGER)");
        old.execSQL("CREATE TABLE peopleFace (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverId TEXT, groupId TEXT)");
        old.execSQL("CREATE TABLE faceToImages (_id INTEGER PRIMARY KEY AUTOINCREMENT, faceId TEXT, imageServerId TEXT)");
        old.execSQL("CREATE TABLE shareImage (_id INTEGER PRIMARY KEY AUTOINCREMENT, fileName TEXT)");
        // A synced baby album of person 42, and a baby album of person 43 that is not synced yet.
        old.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, serverId, serverStatus, babyInfoJson,"
                + " peopleId) VALUES (1001, 0, 'Mia', 0, 's1', 'custom', '{\"nickName\":\"Mia\"}', '42')");
        // Row 1002 has localFlag 8 and no serverId or serverStatus, so this album has not been
        // synced.
        old.execSQL("INSERT INTO cloud (_id, serverType, fileName, localFlag, serverId, serverStatus, babyInfoJson,"
                + " peopleId) VALUES (1002, 0, 'Leo', 8, NULL, NULL, '{\"nickName\":\"Leo\"}', '43')");
        // At version 113, opening the file through the helper runs every upgrade step from 114 on.
        old.setVersion(113);
        // The file is closed so that the helper's own connection is the only one left on it.
        old.close();
        // The persons are stored before the upgrade runs; their ids match the peopleId values 42
        // and 43.
        person("42");
        person("43");

        // Asking for a writable database performs the upgrade, including the step that clears the
        // marks.
        GalleryDBHelper.getInstance(context).getWritableDatabase();

        // Person 42's album is synced (serverId s1, status custom), so its mark drops to 0; person
        // 43's unsynced album leaves its mark at 1.
        assertEquals(0, markOf("42"));
        assertEquals(1, markOf("43"));
    }
}
