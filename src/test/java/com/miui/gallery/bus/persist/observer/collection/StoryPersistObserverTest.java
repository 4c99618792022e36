/*
 * Checks that StoryPersistObserver, given the ids of changed media, rewrites the cover items of
 * stored story cards to match the media rows. Two JPEGs of different sizes are scanned and two
 * cards are inserted, with covers that are out of date in different ways.
 * doHandleCollectionMediaItemEvent is then called directly with the two media ids as strings. The
 * cards are read back from the entity manager, and their cover ids, paths and sha1s are compared
 * with the scanned rows.
 */
package com.miui.gallery.bus.persist.observer.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.Card;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The story module's persist observer: when media change, the covers of the story cards that show
 * them are checked again against the media rows, so a cover follows its media's id and file, and a
 * card whose cover media are gone takes the first of its media that is still there.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryPersistObserverTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /** Scans a real JPEG and returns its media id, sha1 and file. */
    private String[] scan(String name, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The size sets the image dimensions; 8 and 16 make the two files differ in content.
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        Bundle result = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        long mediaId = result.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID);
        try (Cursor cursor = mResolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"sha1", "localFile"},
                "_id = ?", new String[]{String.valueOf(mediaId)}, null)) {
            assertTrue(cursor.moveToFirst());
            // Returned as strings in a fixed order: media id, sha1, then file path.
            return new String[]{String.valueOf(mediaId), cursor.getString(0), cursor.getString(1)};
        }
    }

    /**
     * Returns the row id that the entity manager gives the inserted card.
     */
    private static long addCard(String title, List<String> selected, MediaFeatureItem cover) {
        Card card = new Card();
        card.setTitle(title);
        card.setCreateTime(System.currentTimeMillis());
        card.setSelectedMediaSha1s(new ArrayList<>(selected), "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(cover));
        return GalleryEntityManager.getInstance().insert(card);
    }

    @Test
    public void changedMediaRefreshTheCoversOfTheirCards() throws Exception {
        String[] first = scan("IMG_20240610_090000.jpg", 8);
        String[] second = scan("IMG_20240611_090000.jpg", 16);
        // One card's cover still has the media's old id and no file; the other's cover media is gone.
        long stale = addCard("Weekend", Arrays.asList(first[1], second[1]),
                new MediaFeatureItem(0, first[1], null, null, null, "image/jpeg", 0));
        // This cover names an id, a sha1 and a path that the test expects to be gone. The card's
        // only selected media is the second photo, so that photo is the one expected as the new
        // cover.
        long gone = addCard("Summer", Arrays.asList(second[1]),
                new MediaFeatureItem(99, "0000000000000000000000000000000000000000", "/gone.jpg", null, null, "image/jpeg", 0));

        // The handler is expected to return null; the ids go in as strings, first then second.
        assertNull(new StoryPersistObserver().doHandleCollectionMediaItemEvent(Arrays.asList(first[0], second[0])));

        // The stale cover keeps its sha1 but now carries the scanned media's id and file path.
        MediaFeatureItem cover = GalleryEntityManager.getInstance().find(Card.class, stale).getCoverMediaFeatureItems().get(0);
        assertEquals(Long.parseLong(first[0]), cover.getMediaId());
        assertEquals(first[2], cover.getImagePath());
        // The gone cover is replaced by exactly one item: the second photo, with its sha1 and id.
        List<MediaFeatureItem> covers = GalleryEntityManager.getInstance().find(Card.class, gone).getCoverMediaFeatureItems();
        assertEquals(1, covers.size());
        assertEquals(second[1], covers.get(0).getSha1());
        assertEquals(Long.parseLong(second[0]), covers.get(0).getMediaId());
    }
}
