/*
 * Scans one photo each into two folders, so that the scanner makes an album row for each folder.
 * It then writes an extra JSON onto each album and checks FaceManager.queryBabyAlbumByPeopleId.
 * Only the album whose extra holds both the people id and baby info is returned; any other id, and
 * null, gives -1.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A person's page asks for the baby album made for that person: the album whose extra names it with baby info. */
@RunWith(RobolectricTestRunner.class)
public class FaceManagerBabyAlbumTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Finds the scanner's album by folder path, ignoring case, and overwrites its extra; the row
     * is expected to exist, since moveToFirst's result is not checked.
     */
    private static long albumOf(SupportSQLiteDatabase db, String localPath, String extra) {
        long id;
        try (Cursor cursor = db.query("SELECT _id FROM album WHERE localPath=? COLLATE NOCASE", new Object[]{localPath})) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("extra", extra);
        db.update("album", SQLiteDatabase.CONFLICT_NONE, values, "_id=?", new Object[]{id});
        return id;
    }

    @Test
    public void onlyTheAlbumWithThePersonsBabyInfoIsTheirBabyAlbum() throws Exception {
        DataLayerTestSupport.scanPhoto("Pictures/Baby", "IMG_1.jpg", "2021:03:04 05:06:07");
        DataLayerTestSupport.scanPhoto("Pictures/Family", "IMG_2.jpg", "2021:03:05 05:06:07");
        SupportSQLiteDatabase db = GalleryDBHelper.getInstance().getWritableDatabase();
        // babyInfoJson is stored as a string that itself holds JSON, which is why it is escaped
        // twice.
        long baby = albumOf(db, "Pictures/Baby", "{\"peopleId\":\"p1\",\"babyInfoJson\":\"{\\\"name\\\":\\\"Mia\\\"}\"}");
        albumOf(db, "Pictures/Family", "{\"peopleId\":\"p2\"}");

        assertEquals(baby, FaceManager.queryBabyAlbumByPeopleId("p1"));
        // The p2 album names its person but has no baby info, so it does not count.
        assertEquals(-1, FaceManager.queryBabyAlbumByPeopleId("p2"));
        assertEquals(-1, FaceManager.queryBabyAlbumByPeopleId(null));
    }
}
