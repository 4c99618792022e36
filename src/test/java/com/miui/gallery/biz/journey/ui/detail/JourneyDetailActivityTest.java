/*
 * Each test inserts a journey named Qingdao with two scanned photos into gallery_info and opens
 * its detail page with the intent extras the journey list sends. The page loads asynchronously, so
 * ViewTestSupport.idleUntil pumps until the grid, the title or the view model reaches the expected
 * state. One test checks the header and the tiles, one pins the journey through the bar's menu and
 * sees the items swap, and one posts two media updates for a member photo and expects the view
 * model to publish fresh data after each.
 */
package com.miui.gallery.biz.journey.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyMember;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * A journey's detail page, opened by the journey list's intent: its name in the header and its photos as tiles; the
 * menu of its bar pins it.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        // Both stores are reset before and after each test so journeys and photos do not carry
        // over.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    /** The Qingdao journey (two photos) opened as the journey list opens it. */
    private static JourneyDetailActivity open() throws Exception {
        // Scanning real files gives the media ids that the members and the cover point at.
        long beach = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230801_100000.jpg", "2023:08:01 10:00:00");
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230802_100000.jpg", "2023:08:02 10:00:00");
        JourneyCollections journey = new JourneyCollections();
        journey.setMLocalCollectionId("qingdao");
        journey.setMName("Qingdao");
        journey.setMStartTime(1690884000000L);
        // The end is one day (86400000 ms) after the start.
        journey.setMEndTime(1690884000000L + 86400000L);
        journey.setMCoverId(String.valueOf(harbour));
        // Status 0 is the normal journey status; the members built below use 1, the normal member
        // status.
        journey.setMLocalStatus(0);
        // The journey row and its two member rows go in through one insert call.
        GalleryInfoEntityManager.getInstance().insert(Arrays.<Entity>asList(journey,
                member("qingdao", beach), member("qingdao", harbour)));

        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.miui.gallery.biz.journey.ui.detail.JourneyDetailActivity");
        Bundle bundle = new Bundle();
        // The journey id goes inside a bundle stored under journey_collection_bundle, the same
        // shape the list page's click starts.
        bundle.putString("journey_collection_id", "qingdao");
        intent.putExtra("journey_collection_bundle", bundle);
        // setup() takes the activity through create, start and resume, so the page has begun
        // loading when this returns.
        return Robolectric.buildActivity(JourneyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheJourneysNameAndItsPhotos() throws Exception {
        JourneyDetailActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.grid);
        // Two tiles, one for each member photo.
        ViewTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        TextView title = activity.findViewById(R.id.title_name);
        ViewTestSupport.idleUntil(() -> "Qingdao".equals(title.getText().toString()));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theBarsMenuPinsTheJourneyAndThenOffersUnpin() throws Exception {
        JourneyDetailActivity activity = open();
        TextView title = activity.findViewById(R.id.title_name);
        ViewTestSupport.idleUntil(() -> "Qingdao".equals(title.getText().toString()));
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // Before pinning, the unpin item is hidden.
        assertFalse(menu.findItem(R.id.menu_force_un_top).isVisible());

        // performIdentifierAction runs the item's action at once and returns true when the item
        // handled it.
        assertTrue(menu.performIdentifierAction(R.id.menu_force_top, 0));
        // The pin is already stored when the action returns, before any idling.
        assertTrue(PinnedOperationManager.Companion.isAlbumPinned(9, "qingdao"));
        // The menu is refreshed later, so the test waits for the unpin item to show.
        ViewTestSupport.idleUntil(() -> menu.findItem(R.id.menu_force_un_top).isVisible());
        assertFalse(menu.findItem(R.id.menu_force_top).isVisible());
    }

    @Test
    public void aPhotoUpdatedTwiceSecondsApartReloadsTheJourneyEachTime() throws Exception {
        JourneyDetailActivity activity = open();
        // A ViewModelProvider scoped to the activity returns the page's own view model, not a new
        // one.
        JourneyDetailViewModel viewModel = new ViewModelProvider(activity).get(JourneyDetailViewModel.class);
        ViewTestSupport.idleUntil(() -> viewModel.getMediaList() != null && viewModel.getMediaList().size() == 2);
        // Media ids are held as strings; the second one is parsed and used for the updates below.
        long harbour = Long.parseLong(viewModel.getMediaList().get(1).getMediaId());
        // A one-element array lets the observer lambda raise the count.
        int[] reloads = {0};
        // observeForever counts each value the recycler data publishes and needs no lifecycle
        // owner.
        viewModel.getMRecyclerViewData().observeForever(list -> reloads[0]++);
        // Past the first sampling second, so only the updates reload the journey.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the two updates must raise the count past its value just before that update; an
        // update that did not reload would never let idleUntil finish.
        for (int update = 1; update <= 2; update++) {
            int before = reloads[0];
            GalleryForegroundEventHelper.postMediaUpdate(Collections.singletonList(harbour));
            ViewTestSupport.idleUntil(() -> reloads[0] > before);
        }
    }

    /**
     * Status 1 is a normal member, so both photos belong to the page.
     */
    private static JourneyMember member(String id, long mediaId) {
        JourneyMember member = new JourneyMember();
        member.setMLocalCollectionId(id);
        member.setMMediaId(mediaId);
        member.setMLocalStatus(1);
        return member;
    }
}
