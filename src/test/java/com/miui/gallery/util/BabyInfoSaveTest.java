/*
 * Checks that running BabyInfoUtils' SaveBabyInfoJob twice on the misc pool turns a scanned album
 * into a face cluster's baby album. The database and the entity manager are reset around each
 * test, and stringOf reads single values straight from the gallery database. The assertions cover
 * the people-to-album lookup, the album's extra JSON, its edited columns and the cluster's extras.
 */
package com.miui.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.cloud.baby.BabyInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.FaceManager;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.concurrent.ThreadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The baby album's settings page saves the baby's info into the album, which then is the person's baby album. */
@RunWith(RobolectricTestRunner.class)
public class BabyInfoSaveTest {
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
     * Returns the first column of the first row; a query with no rows fails the assert, so each
     * read also checks that the row exists.
     */
    private static String stringOf(String sql) {
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(sql)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void savedBabyInfoMakesTheAlbumThePersonsBabyAlbum() throws Exception {
        DataLayerTestSupport.scanPhoto("Pictures/Mia", "IMG_1.jpg", "2021:03:04 05:06:07");
        // The album row exists only because scanning a photo under Pictures/Mia produced it.
        long albumId = Long.parseLong(stringOf("SELECT _id FROM album WHERE localPath = 'Pictures/Mia'"));
        FaceClusterInfo person = new FaceClusterInfo();
        // The cluster's server id "42" is the people id that BabyInfo and the job are given.
        person.setServerClusterId("42");
        GalleryEntityManager.getInstance().insert(person);
        BabyInfo info = new BabyInfo("Mia", "2021-3-4", "girl", "child", null, "42", true, 0);

        // The page saves on every pause: the edit marker stays in the album's edited columns once.
        for (int i = 0; i < 2; i++) {
            // get() blocks until each job finishes, so the two saves run one after the other and a
            // failure inside a job resurfaces here as an ExecutionException.
            ThreadManager.getMiscPool().submit(new BabyInfoUtils.Companion.SaveBabyInfoJob("42", info, 5L, albumId,
                    null)).get();
        }

        assertEquals(albumId, FaceManager.queryBabyAlbumByPeopleId("42"));
        Album.ExtraInfo extra = AlbumDataHelper.parseExtraInfo(stringOf("SELECT extra FROM album WHERE _id = " + albumId));
        assertEquals("42", extra.getPeopleId());
        assertEquals("Mia", BabyInfo.fromJSON(extra.getBabyInfoJson()).mNickName);
        // A single comma-delimited entry shows that the second save did not append a duplicate.
        assertEquals(",22,", stringOf("SELECT editedColumns FROM album WHERE _id = " + albumId));
        FaceClusterInfo stored = GalleryEntityManager.getInstance().find(FaceClusterInfo.class, "serverClusterId = ?",
                new String[]{"42"});
        // The face cluster's stored extras JSON must mark it with babyAlbum 1.
        assertEquals(1, new JSONObject(stored.getExtras()).getInt("babyAlbum"));
    }
}
