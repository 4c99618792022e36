/*
 * Robolectric tests that start the home activities on a wide landscape screen and check the
 * navigator's side list, its secondary pane and the home pager. Each test scans photos through
 * DataLayerTestSupport, builds the activity, then polls with ViewTestSupport.idleUntil until the
 * fragments and lists that load asynchronously appear. The database is reset before and after each
 * test, so no test sees rows left by another.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.HomeContentFragment;
import com.miui.gallery.ui.featured.FeaturedFragment;
import com.miui.gallery.ui.thatyear.adapter.ThatTodayYeaDayItemAdapter;
import com.miui.gallery.ui.thatyear.fragment.ThatYearTodayPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import miuix.navigator.Navigator;

/**
 * The home screen on a large screen: the launcher shows the side navigation beside the same home pager, started up
 * (the featured page shows the system albums it pinned); its "that day in history" entry opens the that-year page
 * beside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeNavigatorActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // This waits for the work thread before the reset, so work the activity left running does
        // not overlap the database reset.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theSideNavigationShowsBesideTheHomePagerAndOpensThatDayInHistory() throws Exception {
        // The pattern gives a two-digit month and day joined by a colon. The taken time therefore
        // carries today's month and day in 2020, which is the kind of photo the that-year page
        // lists.
        String today = new SimpleDateFormat("MM:dd", Locale.US).format(new Date());
        File file = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2020.jpg", "2020:" + today + " 12:00:00");
        // Its file then goes: a slide of the featured page's that-year card that loads sets its titles' blend colour
        // through the native palette library (MiMainColor), which this machine lacks.
        assertTrue(file.delete());
        // The path is read from the File object after deletion. The scanned row still holds it,
        // and the adapter's origin path is later compared against it.
        String photo = file.getPath();
        // The media permissions are granted before the activity is built, so they are already in
        // place when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");

        // A HomePageActivity is built but held as a HomeNavigatorActivity, which compiles only
        // because it is one.
        HomeNavigatorActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        RecyclerView navigation = activity.getNavigationView();
        assertEquals(View.VISIBLE, navigation.getVisibility());
        List<String> labels = new ArrayList<>();
        // Only the attached children are read, and each is cast to TextView; a child of another
        // type would throw here.
        for (int i = 0; i < navigation.getChildCount(); i++) {
            labels.add(((TextView) navigation.getChildAt(i)).getText().toString());
        }
        // containsAll ignores order and any extra labels. The list's text becomes the failure
        // message.
        assertTrue(labels.toString(), labels.containsAll(List.of(activity.getString(R.string.home_page_label),
                activity.getString(R.string.featured_page_label), activity.getString(R.string.today_of_year))));
        HomeContentFragment pager = activity.getHomeContentFragment();
        assertNotNull(pager);
        assertEquals(View.VISIBLE, pager.getView().getVisibility());

        // The start-up, as the launcher's: the featured page comes in and shows the system albums it pinned.
        ViewTestSupport.idleUntil(() -> pager.mContentAdapter.getItemCount() > 1
                && pager.mContentAdapter.getFragment(1) instanceof FeaturedFragment);
        // find returns a matching view, and clicking it switches the pager to the featured page.
        ViewTestSupport.<View>find(navigation, v -> v instanceof TextView
                && activity.getString(R.string.featured_page_label).equals(((TextView) v).getText())).performClick();
        // This polls until the featured page's view shows a visible TextView reading "Camera".
        ViewTestSupport.idleUntil(() -> ViewTestSupport.find(pager.mContentAdapter.getFragment(1).getView(),
                v -> v instanceof TextView && v.isShown() && "Camera".contentEquals(((TextView) v).getText())) != null);

        TextView thatYear = ViewTestSupport.find(navigation,
                v -> v instanceof TextView && activity.getString(R.string.today_of_year).equals(((TextView) v).getText()));
        thatYear.performClick();
        // A one-slot array lets the lambda store the fragment, because a lambda can only capture
        // effectively final locals.
        Fragment[] page = new Fragment[1];
        ViewTestSupport.idleUntil(() -> {
            // The navigator entry for the secondary-content tag is looked up first, and then its
            // fragment is found by the same tag in that entry's manager.
            page[0] = activity.getNavigator().getByTag(Navigator.TAG_SECONDARY_CONTENT).getFragmentManager()
                    .findFragmentByTag(Navigator.TAG_SECONDARY_CONTENT);
            return page[0] instanceof ThatYearTodayPageFragment && page[0].getView() != null;
        });
        // The page (from the navigator's arguments) shows this day's photo.
        View[] list = new View[1];
        ViewTestSupport.idleUntil(() -> {
            // This waits for the list whose adapter holds exactly one item, the single photo
            // scanned for this day.
            list[0] = ViewTestSupport.find(page[0].getView(), v -> v.getId() == R.id.recycle_view
                    && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() == 1);
            return list[0] != null;
        });
        assertEquals(photo, ((ThatTodayYeaDayItemAdapter)
                ((RecyclerView) list[0]).getAdapter()).getOriginFilePath(0));
        // The empty layout must stay gone when the day has a photo.
        assertEquals(View.GONE, page[0].getView().findViewById(R.id.cl_empty).getVisibility());
    }
    @Test
    public void thePinnedPaneBesideTheNavigationSitsBelowTheBar() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:06:10 12:00:00");
        // The album cache is queried and the pinned set initialised before the activity is built.
        com.miui.gallery.provider.cache.AlbumCacheManager.getInstance().internalQueryByFilter(null);
        com.miui.gallery.pinned.utils.PinnedOperationManager.getInstance().initialPinned();
        HomeNavigatorActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewTestSupport.<View>find(activity.getNavigationView(), v -> v instanceof TextView
                && activity.getString(R.string.gallery_common).equals(((TextView) v).getText())).performClick();
        View[] pinned = new View[1];
        ViewTestSupport.idleUntil(() -> {
            Fragment page = activity.getNavigator().getByTag(Navigator.TAG_SECONDARY_CONTENT).getFragmentManager()
                    .findFragmentByTag(Navigator.TAG_SECONDARY_CONTENT);
            // The page or its view can still be null while the pane loads, so the lambda returns
            // null rather than throwing and keeps polling.
            pinned[0] = page == null || page.getView() == null ? null : ViewTestSupport.find(page.getView(),
                    v -> v.getId() == R.id.album_common_cover && v.isShown());
            return pinned[0] != null;
        });

        // The bar is found by the appcompat action-bar container id.
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        int[] barAt = new int[2];
        int[] pinAt = new int[2];
        bar.getLocationInWindow(barAt);
        pinned[0].getLocationInWindow(pinAt);
        // Both positions are in window pixels. For example, with the bar at y 0 and 56 pixels
        // tall, the pinned cover must start at y 56 or lower.
        assertTrue(pinAt[1] + " under the bar", pinAt[1] >= barAt[1] + bar.getHeight());
    }

    @Test
    public void theNavigatorGivesThePagerItsBarAndThePhotosGridTheLandscapeColumns() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:06:10 12:00:00");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");

        // This test builds HomeNavigatorActivity itself, not the launcher's HomePageActivity.
        HomeNavigatorActivity activity = Robolectric.buildActivity(HomeNavigatorActivity.class).setup().get();
        // This waits until the content fragment, its view and its grid all exist, because the grid
        // is looked up again below.
        ViewTestSupport.idleUntil(() -> activity.getHomeContentFragment() != null
                && activity.getHomeContentFragment().getView() != null
                && activity.getHomeContentFragment().getView().findViewById(R.id.grid) != null);

        // The bar shows the home's actions (search, sort), not the edit-mode title (cancel, OK).
        View bar = activity.findViewById(R.id.action_bar);
        assertNotNull(ViewTestSupport.find(bar, v -> v.getId() == R.id.iv_search));
        // The android button1 id must be absent from the bar, while the search icon above must be
        // present.
        assertEquals(null, ViewTestSupport.find(bar, v -> v.getId() == android.R.id.button1));
        // The photos grid fills the wide content with the landscape column count.
        RecyclerView grid = activity.getHomeContentFragment().getView().findViewById(R.id.grid);
        // The span count must equal the landscape column resource read from this configuration.
        assertEquals(activity.getResources().getInteger(R.integer.thumbnail_columns_land),
                ((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }
}
