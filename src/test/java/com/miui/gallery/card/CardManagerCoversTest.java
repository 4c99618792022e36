/*
 * Tests CardManager.updateCardCovers against cards stored through GalleryEntityManager and photos
 * put into the database by DataLayerTestSupport.scanPhoto. Each test builds cards with addCard,
 * runs the cover pass, and then reads the stored card back with coverOf to check the single
 * cover's sha1, origin path and id. The first test checks two things: a cover with no media row is
 * replaced by the card's first selected sha1 that has one, and a present cover is kept and filled
 * in. The second test checks that a card whose covers are already current keeps its update time.
 */
package com.miui.gallery.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The card update job's cover pass (CardManager.updateCardCovers): each shown card's covers are read again from
 * the media rows; a cover whose photo is gone gives way to the first of the card's photos that is still there.
 */
@RunWith(RobolectricTestRunner.class)
public class CardManagerCoversTest {
    /**
     * Put first in one card's selected list and used as its cover; no photo scanned by this test
     * has it, so the pass has to replace it.
     */
    private static final String GONE = "0000000000000000000000000000000000000000";

    @Before
    public void setUp() throws Exception {
        // The database and the entity manager are both reset, before and after each test, so that
        // cards and photos from another test take no part in the pass.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Stores a card whose selected sha1s keep the given order and whose one cover item has only a
     * sha1 and a mime type, with id 0 and no path; the pass has to fill in the path and the id
     * from the media row.
     */
    private static Card addCard(List<String> selected, String coverSha1) {
        Card card = new Card();
        card.setTitle("Weekend");
        card.setCreateTime(System.currentTimeMillis());
        card.setSelectedMediaSha1s(new ArrayList<>(selected), "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(
                new MediaFeatureItem(0, coverSha1, null, null, null, "image/jpeg", 0)));
        GalleryEntityManager.getInstance().insert(card);
        return card;
    }

    /**
     * Reads the card back by row id instead of using the object in memory, so the assertions see
     * what the pass wrote; it fails unless exactly one cover was stored.
     */
    private static MediaFeatureItem coverOf(Card card) {
        Card stored = GalleryEntityManager.getInstance().find(Card.class, card.getRowId());
        assertEquals(1, stored.getCoverMediaFeatureItems().size());
        return stored.getCoverMediaFeatureItems().get(0);
    }

    @Test
    public void coversAreReadAgainAndAGoneCoverGivesWay() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        String firstSha1 = DataLayerTestSupport.cloudValue(first, "sha1");
        String secondSha1 = DataLayerTestSupport.cloudValue(second, "sha1");
        // GONE comes before firstSha1 in the selected list, so the expected replacement is
        // firstSha1, the first entry that has a row.
        Card goneCover = addCard(Arrays.asList(GONE, firstSha1, secondSha1), GONE);
        // The cover's photo exists, so the pass should keep its sha1 and only fill in the path and
        // id.
        Card keptCover = addCard(Arrays.asList(firstSha1, secondSha1), secondSha1);

        CardManager.getInstance().updateCardCovers();

        MediaFeatureItem replaced = coverOf(goneCover);
        assertEquals(firstSha1, replaced.getSha1());
        assertEquals(first.getPath(), replaced.getOriginPath());
        MediaFeatureItem kept = coverOf(keptCover);
        assertEquals(secondSha1, kept.getSha1());
        assertEquals(second.getPath(), kept.getOriginPath());
        // The item was built with id 0, so a positive id shows the cover was read again from the
        // media row rather than left as stored.
        assertTrue(kept.getId() > 0);
    }

    @Test
    public void aCardWhoseCoversAreCurrentIsNotWrittenAgain() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240612_090000.jpg", "2024:06:12 09:00:00");
        String sha1 = DataLayerTestSupport.cloudValue(photo, "sha1");
        Card card = addCard(Collections.singletonList(sha1), sha1);
        CardManager.getInstance().updateCardCovers();
        // The update time after the first pass is the baseline for the second pass.
        long updated = GalleryEntityManager.getInstance().find(Card.class, card.getRowId()).getUpdateTime();

        // With the clock one minute later, a second write would carry a different update time, so
        // an equal value shows the card was not written again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        CardManager.getInstance().updateCardCovers();

        assertEquals(updated, GalleryEntityManager.getInstance().find(Card.class, card.getRowId()).getUpdateTime());
    }
}
