/*
 * Each test puts journeys and member rows for scanned photos into gallery_info, then builds the
 * list activity and waits for its list to show the expected journeys. awaitList pumps the main
 * looper and lays the list out by hand until both the adapter and the attached children match a
 * count. awaitFirst also waits for a given place on the first card, and findByTag picks a year tab
 * by its tag. The tests cover a click into the detail page, detaching and reattaching the page
 * fragment, and switching between the year tabs and the tab for all years.
 */
package com.miui.gallery.biz.journey.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.R;
import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyMember;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The journey list page, opened as the home page's journey entry opens it (JourneyRouterUtil builds the intent of
 * the activity): it shows the journeys of the scanned photos, a click on one opens that journey's detail page, and
 * the year tabs show one year's journeys or all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyCollectionListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Both stores are reset before and after each test so journeys from one test never show in
        // another.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    /**
     * Builds a journey in status 0, the normal one, lasting one day from its start, with the given
     * media as its cover.
     */
    private static JourneyCollections journey(String id, String name, long start, long cover) {
        JourneyCollections journey = new JourneyCollections();
        journey.setMLocalCollectionId(id);
        journey.setMName(name);
        journey.setMStartTime(start);
        // One day in milliseconds after the start.
        journey.setMEndTime(start + 86400000L);
        journey.setMCoverId(String.valueOf(cover));
        journey.setMLocalStatus(0);
        return journey;
    }

    /**
     * A member in status 1, the normal status, so its journey is listed.
     */
    private static JourneyMember member(String id, long mediaId) {
        JourneyMember member = new JourneyMember();
        member.setMLocalCollectionId(id);
        member.setMMediaId(mediaId);
        member.setMLocalStatus(1);
        return member;
    }

    /** The page as JourneyRouterUtil opens it, once its list shows this many journeys. */
    private static JourneyCollectionListActivity open(int journeys) throws Exception {
        // An explicit intent with no extras, which opens the list for all years.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JourneyCollectionListActivity.class);
        JourneyCollectionListActivity activity = Robolectric.buildActivity(JourneyCollectionListActivity.class,
                intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_journey_card);
        // Returns only after awaitList's assertion, so a page that never reaches the count fails
        // here.
        awaitList(list, journeys);
        return activity;
    }

    private static void awaitList(RecyclerView list, int items) throws InterruptedException {
        // The adapter may still be null at first, and children exist only after the list is
        // measured and laid out at 720 by 1280. So up to 500 rounds of 10 ms check both counts.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() != items
                || list.getChildCount() != items); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            Thread.sleep(10);
        }
        // Fails with the count that was reached if the rounds ran out.
        assertEquals(items, list.getAdapter().getItemCount());
    }

    /** The first journey's place once the list shows this many journeys and that one first. */
    private static String awaitFirst(RecyclerView list, int items, String first) throws InterruptedException {
        // After a tab switch the count can already match while the old cards still show, so each
        // round also checks the first card's place. The last text read is returned, so a mismatch
        // shows in the caller's assertion.
        for (int i = 0; i < 500; i++) {
            awaitList(list, items);
            if (first.equals(location(list, 0))) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return location(list, 0);
    }

    /**
     * Reads the place text of the attached child at a layout position; awaitList first waits for
     * the children to exist.
     */
    private static String location(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_journey_album_item_location)).getText()
                .toString();
    }

    /**
     * An int argument is boxed to Integer, so it matches only tags stored as Integer with the same
     * value.
     */
    private static View findByTag(View view, Object tag) {
        return ViewTestSupport.find(view, v -> tag.equals(v.getTag()));
    }

    @Test
    public void listsTheJourneysAndAClickOpensTheJourney() throws Exception {
        long beach = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230801_100000.jpg", "2023:08:01 10:00:00");
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230802_100000.jpg", "2023:08:02 10:00:00");
        GalleryInfoEntityManager.getInstance().insert(Arrays.<Entity>asList(
                journey("qingdao", "Qingdao", 1690884000000L, harbour), member("qingdao", beach),
                member("qingdao", harbour)));

        JourneyCollectionListActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.rv_journey_card);
        // The card's place text shows the journey's name.
        assertEquals("Qingdao", location(list, 0));
        // The empty-state container is gone once a journey shows.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_journey_empty_container).getVisibility());

        // performClick runs the card's click listener directly, with no touch events.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records the started intent instead of launching the activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.miui.gallery.biz.journey.ui.detail.JourneyDetailActivity",
                started.getComponent().getClassName());
        // The id comes back inside the same bundle shape the detail page test sends.
        assertEquals("qingdao",
                started.getBundleExtra("journey_collection_bundle").getString("journey_collection_id"));
    }

    @Test
    public void aRebuiltPageShowsTheJourneysAgain() throws Exception {
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230802_100000.jpg", "2023:08:02 10:00:00");
        GalleryInfoEntityManager.getInstance().insert(Arrays.<Entity>asList(
                journey("qingdao", "Qingdao", 1690884000000L, harbour), member("qingdao", harbour)));
        JourneyCollectionListActivity activity = open(1);

        // The page's view is torn down and built again, as when it comes back from the back stack.
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The list page is the fragment held in R.id.fragment_content.
        Fragment page = fragments.findFragmentById(R.id.fragment_content);
        // Detaching destroys the fragment's view and attaching builds it again, each committed at
        // once, so the new view's list must fill again inside the same activity.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        // The list is looked up again because the old one went away with the old view.
        awaitList(activity.findViewById(R.id.rv_journey_card), 1);
    }

    @Test
    public void aYearTabShowsThatYearsJourneysAndAllShowsThemAll() throws Exception {
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230802_100000.jpg", "2023:08:02 10:00:00");
        long temple = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20241105_100000.jpg", "2024:11:05 10:00:00");
        GalleryInfoEntityManager.getInstance().insert(Arrays.<Entity>asList(
                journey("qingdao", "Qingdao", 1690884000000L, harbour), member("qingdao", harbour),
                journey("kyoto", "Kyoto", 1730800800000L, temple), member("kyoto", temple)));

        // Both journeys show before any tab is chosen.
        JourneyCollectionListActivity activity = open(2);
        RecyclerView list = activity.findViewById(R.id.rv_journey_card);
        View filter = activity.findViewById(R.id.fsv_journey_card_time);

        // The tab tagged 2023 leaves only Qingdao, whose start falls in that year.
        findByTag(filter, 2023).performClick();
        assertEquals("Qingdao", awaitFirst(list, 1, "Qingdao"));

        findByTag(filter, 2024).performClick();
        assertEquals("Kyoto", awaitFirst(list, 1, "Kyoto"));

        // The tab tagged 0 shows every journey again.
        findByTag(filter, 0).performClick();
        awaitList(list, 2);
    }
}
