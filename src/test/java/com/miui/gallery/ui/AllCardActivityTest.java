package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.biz.story.all.adapter.StoryListAdapter;
import com.miui.gallery.biz.story.detail.StoryDetailActivity;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The story list page (AllCardActivity and its StoryListFragment), opened as the home page's story entry opens it:
 * it lists the cards made on scanned photos, and a click on a story opens that story's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class AllCardActivityTest {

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

    private static String sha1(File photo) {
        return DataLayerTestSupport.cloudValue(photo, "sha1");
    }

    private static Card addCard(String title, String... sha1s) {
        Card card = new Card();
        card.setTitle(title);
        card.setDescription("June 2024");
        card.setCreateTime(System.currentTimeMillis());
        card.setSelectedMediaSha1s(new ArrayList<>(Arrays.asList(sha1s)), "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(
                new MediaFeatureItem(0, sha1s[0], null, null, null, "image/jpeg", 0)));
        GalleryEntityManager.getInstance().insert(card);
        return card;
    }

    @Test
    public void listsTheStoriesAndAClickOpensTheStory() throws Exception {
        String first = sha1(DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg",
                "2024:06:10 09:00:00"));
        String second = sha1(DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg",
                "2024:06:11 09:00:00"));
        Card weekend = addCard("Weekend", first, second);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCardActivity.class);
        AllCardActivity activity = Robolectric.buildActivity(AllCardActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_all_story_card);
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0
                || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            Thread.sleep(10);
        }
        StoryListAdapter adapter = (StoryListAdapter) list.getAdapter();
        assertNotNull(adapter);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Weekend", adapter.getItem(0).getTitle());
        assertEquals(2, adapter.getItem(0).getMediaCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_story_empty_container).getVisibility());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(StoryDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(weekend.getRowId(), started.getLongExtra("card_id", -1));
    }
}
