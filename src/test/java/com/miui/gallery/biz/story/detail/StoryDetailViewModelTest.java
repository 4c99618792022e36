/*
 * Checks the story detail view model as the page builds it, but without the page itself. A plain
 * ComponentActivity is started on an intent carrying card_id, and the view model is made by
 * StoryDetailViewModelFactory from that intent's extras. Its card query is started by reflection,
 * as the page's onCreate would start it. The LiveData values are then awaited by idling the main
 * looper. Each test begins and ends with the database and entity manager reset.
 */
package com.miui.gallery.biz.story.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.miui.gallery.arch.events.SingleLiveEvent;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.biz.story.all.ui.StoryDetailEvent;
import com.miui.gallery.biz.story.data.MediaInfo;
import com.miui.gallery.card.Card;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The story detail page's data, as the page gets it: the view model that its factory makes from the "card_id"
 * extra of the opening intent loads that card and the card's scanned photos; a card that is not there closes
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailViewModelTest {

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

    /** The view model of a page opened on this card id, with its query started as the page's onCreate does. */
    private static StoryDetailViewModel open(long cardId) throws Exception {
        // The intent names the detail activity, but only its extras are used; a ComponentActivity
        // hosts the view model, so no page fragment runs a query of its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class)
                .putExtra("card_id", cardId);
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
        StoryDetailViewModel viewModel = new ViewModelProvider(activity,
                new StoryDetailViewModelFactory(activity, activity.getIntent().getExtras()))
                .get(StoryDetailViewModel.class);
        // Invokes every declared no-argument method whose name begins with queryCard. If none
        // match, nothing starts the query and the awaits below give null after their timeout.
        for (Method method : StoryDetailViewModel.class.getDeclaredMethods()) {
            if (method.getName().startsWith("queryCard") && method.getParameterCount() == 0) {
                method.setAccessible(true);
                method.invoke(viewModel);
            }
        }
        return viewModel;
    }

    /**
     * A permanent observer keeps the LiveData active while polling. The loop waits up to 500
     * rounds of looper idle plus a 10 ms sleep for a non-null value, and returns null if none
     * arrives. The observer is never removed.
     */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        data.observeForever(value -> { });
        for (int i = 0; i < 500 && data.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return data.getValue();
    }

    @Test
    public void theCardOfTheIntentAndItsPhotos() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        Card card = new Card();
        card.setTitle("Weekend");
        card.setCreateTime(System.currentTimeMillis());
        card.setSelectedMediaSha1s(new ArrayList<>(Arrays.asList(DataLayerTestSupport.cloudValue(first, "sha1"), DataLayerTestSupport.cloudValue(second, "sha1"))), "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(
                new MediaFeatureItem(0, DataLayerTestSupport.cloudValue(first, "sha1"), null, null, null, "image/jpeg", 0)));
        GalleryEntityManager.getInstance().insert(card);

        StoryDetailViewModel viewModel = open(card.getRowId());

        Card shown = await(viewModel.getCard());
        assertNotNull(shown);
        assertEquals("Weekend", shown.getTitle());
        // Newest first: the 06-11 photo comes before the 06-10 one, following their EXIF times.
        List<MediaInfo> medias = await(viewModel.getCardMedias());
        assertEquals(2, medias.size());
        assertEquals(second.getPath(), medias.get(0).getFilePath());
        assertEquals(first.getPath(), medias.get(1).getFilePath());
    }

    @Test
    public void aCardThatIsGoneClosesThePage() throws Exception {
        // Since the database was reset and no card was inserted, no card has id 42.
        StoryDetailViewModel viewModel = open(42L);

        SingleLiveEvent<StoryDetailEvent> event = await(viewModel.getEvents());
        assertNotNull(event);
        // The event must be the Close singleton and must not already have been handled.
        assertSame(StoryDetailEvent.Close.INSTANCE, event.getContentIfNotHandled());
    }
}
