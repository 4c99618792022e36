/*
 * Tests the all-cards fragment shown inside HomePageActivity's navigator. A card is inserted over
 * one scanned photo and its covers are updated. The navigator is put in mode NC, and
 * FragmentJumpUtil is asked to show AllCardFragment. The test idles until the secondary content
 * holds that fragment with one data item. It then lays out the RecyclerView by hand and clicks the
 * first child, expecting StoryDetailActivity to start with the card's row id.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.HomeNavigatorActivity;
import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.biz.story.detail.StoryDetailActivity;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.card.ui.cardlist.CardAdapter;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.FragmentJumpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miuix.navigator.Navigator;

/**
 * The older all-cards page (AllCardFragment), opened as the all-cards entry card (AllCardsLayout) opens it in the
 * navigator of a wide window: it lists the story cards of the card rows, and a tap on a card opens its story.
 */
@RunWith(RobolectricTestRunner.class)
public class AllCardFragmentTest {

    /**
     * Reset before and after the test so that the inserted card is the only one the page can list.
     */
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

    @Test
    public void listsTheCardsAndATapOpensTheStory() throws Exception {
        // The card refers to the photo by the sha1 that the scan stored in the photo's cloud row.
        String sha1 = DataLayerTestSupport.cloudValue(DataLayerTestSupport.scanPhoto("DCIM/Camera",
                "IMG_20240610_090000.jpg", "2024:06:10 09:00:00"), "sha1");
        Card card = new Card();
        card.setTitle("Weekend");
        card.setCreateTime(System.currentTimeMillis());
        // Collections.singletonList is immutable, so it is copied into an ArrayList before the
        // card receives it.
        card.setSelectedMediaSha1s(new ArrayList<>(Collections.singletonList(sha1)), "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(
                new MediaFeatureItem(0, sha1, null, null, null, "image/jpeg", 0)));
        GalleryEntityManager.getInstance().insert(card);
        // The covers are updated after the card is stored and before the activity is built.
        CardManager.getInstance().updateCardCovers();

        // The HomePageActivity is held through its HomeNavigatorActivity type, which gives the
        // test getNavigator().
        HomeNavigatorActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // A wide window puts the navigator beside its content (mode NC); the entry card's click then shows the page
        // in the secondary content.
        activity.getNavigator().setNavigationMode(Navigator.Mode.NC);
        FragmentJumpUtil.navigateByAutoNavInfo(1216, new Intent(activity, AllCardActivity.class), new Bundle(),
                AllCardFragment.class, activity, activity);
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand out the fragment it found.
        Fragment[] page = new Fragment[1];
        // The condition holds only once the secondary content's fragment is an AllCardFragment
        // whose adapter is set and holds one data item. Each of these arrives at a different time,
        // and instanceof also covers a null result while the page is not yet in.
        ViewTestSupport.idleUntil(() -> {
            page[0] = activity.getNavigator().getByTag(Navigator.TAG_SECONDARY_CONTENT).getFragmentManager()
                    .findFragmentByTag(Navigator.TAG_SECONDARY_CONTENT);
            return page[0] instanceof AllCardFragment && ((AllCardFragment) page[0]).mAdapter != null
                    && ((AllCardFragment) page[0]).mAdapter.getDataItemSize() == 1;
        });
        AllCardFragment fragment = (AllCardFragment) page[0];
        CardAdapter adapter = fragment.mAdapter;
        assertEquals("Weekend", adapter.getCard(0).getTitle());

        // The RecyclerView is measured and laid out at 720 by 1280 so that it binds a child view
        // for the first card to click.
        fragment.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        fragment.mRecyclerView.layout(0, 0, 720, 1280);
        fragment.mRecyclerView.getChildAt(0).performClick();
        // The intent is read without idling the looper, so the click must start the activity
        // straight away.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(StoryDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(card.getRowId(), started.getLongExtra("card_id", -1));
    }
}
