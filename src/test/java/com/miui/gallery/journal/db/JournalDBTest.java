/*
 * Resets the database around each test and writes two journal rows into the Card table through
 * JournalDBHelper. One row points at a scanned photo's _id and the other at an id with no gallery
 * row. DBHelper then reads journals: only the first comes back, with its coordinates flattened and
 * its group holding one photo whose path comes from the gallery row. The title is then edited
 * through updateJournalList and read back.
 */
package com.miui.gallery.journal.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.miui.gallery.journal.model.JournalEntity;
import com.miui.gallery.journal.model.PicEntity;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A journal in the journal database: written with its photo group, read back as a journal with the group's
 * photos (their files from the gallery's rows), its title edited and read back again; a group whose photos are
 * all gone leaves the journal out.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalDBTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private static void insertJournal(String title, long mediaId) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("title", title);
        values.put("summary", "A walk by the sea");
        values.put("location", "Qingdao");
        values.put("date", 1718020800000L);
        // The group's contentID 7 reappears as the first value of the expected PicEntity below.
        values.put("contents", "[{\"contentID\":7,\"title\":\"Morning\",\"pics\":[" + mediaId + "]}]");
        values.put("dateCreated", 1718020800000L);
        values.put("dateFinished", 1718024400000L);
        // Stored as a JSON object, this is read back as the string "36.06,120.38".
        values.put("coordinates", "{\"latitude\":\"36.06\",\"longitude\":\"120.38\"}");
        JournalDBHelper.Companion.getInstance().insertCard(values);
    }

    @Test
    public void aJournalIsWrittenReadBackAndItsTitleEdited() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        long mediaId = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // Clears the Card table, so only the two rows inserted next are read back.
        JournalDBHelper.Companion.getInstance().getWritableDB().delete("Card", null, null);
        insertJournal("Seaside", mediaId);
        // 999999 has no gallery row, so this journal's only group has no photos and the journal is
        // left out of the list.
        insertJournal("Gone", 999999);

        List<JournalEntity> journals = new DBHelper().getJournalList();

        assertEquals(1, journals.size());
        JournalEntity journal = journals.get(0);
        assertEquals("Seaside", journal.getTitle());
        assertEquals("36.06,120.38", journal.getCoordinates());
        List<PicEntity> morning = journal.getPicGroups().get("Morning");
        assertEquals(1, morning.size());
        assertEquals(new PicEntity(7, 1, (int) mediaId,
                photo.getPath().replace("/storage/emulated/0", "/sdcard")), morning.get(0));

        journal.setTitle("Seaside morning");
        // The edited journal is passed in a one-element list to updateJournalList.
        new DBHelper().updateJournalList(new java.util.ArrayList<>(Collections.singletonList(journal)));

        JournalEntity read = new DBHelper().getJournalList().get(0);
        assertEquals("Seaside morning", read.getTitle());
        // The photo group survives the title update.
        assertTrue(read.getPicGroups().containsKey("Morning"));
    }
}
