/*
 * Checks the story repository against photos scanned into a reset database. Two photos are
 * scanned, their sha1s are read back from the cloud table, and two cards are inserted through the
 * entity manager. queryAllStory is then run inside a blocking coroutine so the suspend call can be
 * made from Java. queryMediaInfoSync is called on the same singleton with the first card's sha1
 * list. Resetting the database and entity manager before and after each test keeps cards and rows
 * of one test out of the next.
 */
package com.miui.gallery.biz.story.all.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.biz.story.all.bean.StoryItem;
import com.miui.gallery.biz.story.all.util.CardMediaRule;
import com.miui.gallery.biz.story.data.MediaInfo;
import com.miui.gallery.card.Card;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The story engine's data: the story list that the repository serves for the cards made on scanned photos (a
 * card whose photos are all gone drops out), and the media of a card, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryRepositoryTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Looks up the sha1 that the scanner stored for a file by matching its path against localFile.
     * It asserts that a row exists, so a file that was never scanned fails the test here instead
     * of yielding null.
     */
    private String sha1Of(File file) {
        try (Cursor cursor = mResolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"sha1"}, "localFile = ?",
                new String[]{file.getPath()}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /**
     * Inserts a card whose selected media are the given sha1s, copied into a new ArrayList, and
     * whose single cover item carries only the cover sha1 and the JPEG mime type.
     */
    private static void addCard(String title, List<String> selected, String coverSha1) {
        Card card = new Card();
        card.setTitle(title);
        card.setDescription("June 2024");
        card.setCreateTime(System.currentTimeMillis());
        card.setSelectedMediaSha1s(new ArrayList<>(selected), "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(
                new MediaFeatureItem(0, coverSha1, null, null, null, "image/jpeg", 0)));
        GalleryEntityManager.getInstance().insert(card);
    }

    @Test
    public void storiesOfScannedPhotosAndTheirMedia() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        String firstSha1 = sha1Of(first);
        String secondSha1 = sha1Of(second);
        // A sha1 that the test expects no scanned row to match, so it represents photos that are
        // gone.
        String gone = "0000000000000000000000000000000000000000";
        addCard("Weekend", Arrays.asList(firstSha1, secondSha1, gone), firstSha1);
        // A card made only of the missing sha1 is expected to drop out of the story list entirely.
        addCard("Deleted photos", Collections.singletonList(gone), gone);

        StoryRepository repository = StoryRepository.getINSTANCE();
        // runBlocking with the empty context drives the suspend function to completion on this
        // thread; the lambda hands its continuation straight to queryAllStory.
        List<? extends StoryItem> stories = BuildersKt.<List<? extends StoryItem>>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.queryAllStory(false, continuation));
        assertEquals(1, stories.size());
        StoryItem story = stories.get(0);
        assertEquals("Weekend", story.getTitle());
        // the photo that is gone does not count
        assertEquals(2, story.getMediaCount());
        assertEquals(first.getPath(), story.getCoverPath());

        // Three sha1s go in and two items are expected back, because the missing one yields
        // nothing. The order is newest first: the 06-11 photo comes before the 06-10 one,
        // following the EXIF times given to scanPhoto.
        List<MediaInfo> media = repository.queryMediaInfoSync(Arrays.asList(firstSha1, secondSha1, gone),
                CardMediaRule.RULE_NONE);
        assertEquals(2, media.size());
        assertEquals(second.getPath(), media.get(0).getFilePath());
        assertEquals(firstSha1, media.get(1).getSha1());
        assertTrue(media.get(0).getCreateTime() > media.get(1).getCreateTime());
    }
}
