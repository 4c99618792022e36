/*
 * Scans photos with chosen capture times, starts ThatYearTodayActivity through the same intent the
 * card's tap sends, and reads what the day pages show. Page 1000 of the pager is today and page
 * 999 is the day before. Each day page is a child fragment, and its list adapter is polled until
 * it holds the expected number of tiles. The tests cover the order of years, the empty page,
 * photos from the current year, yesterday's page, and a burst shown as one tile.
 */
package com.miui.gallery.ui.thatyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.thatyear.adapter.ThatTodayYeaDayItemAdapter;
import com.miui.gallery.ui.thatyear.view.ThatTodayYearItemRecyclerView;
import com.miui.gallery.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The that-year page, as the "that day in history" card opens it: each page is a day of the year (the first is
 * today) with the photos taken on that day in former years, newest year first.
 */
@RunWith(RobolectricTestRunner.class)
public class ThatYearTodayActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Waits for the app's work thread before clearing the database, so work the activity started
     * does not run against emptied tables.
     */
    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theCardsIntentShowsThePhotosOfThisDayInFormerYears() throws Exception {
        // Today's month and day as "MM:dd", to be prefixed with a year to form the capture time
        // string.
        String today = monthDay(0);
        String older = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2019.jpg", "2019:" + today + " 09:00:00")
                .getPath();
        String newer = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2021.jpg", "2021:" + today + " 18:00:00")
                .getPath();

        // The card's intent names the newer photo both in the path list and as the carousel path.
        ThatYearTodayActivity activity = startAsTheCard(List.of(newer), newer);

        // Tiles come newest year first: the 2021 photo, then the 2019 one.
        assertEquals(List.of(newer, older), photosOfPage(activity, 1000, 2));
        // One back control: the page's own, not the bar's up button too.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_back).getVisibility());
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        // The action bar's navigation icon is expected to be unset.
        assertEquals(null, bar.getNavigationIcon());
    }

    @Test
    public void aDayWithNoPhotosOfFormerYearsShowsItsEmptyPage() throws Exception {
        // Passes an empty path list and an empty carousel path. No photos are scanned, so today's
        // page can only be empty.
        ThatYearTodayActivity activity = startAsTheCard(List.of(), "");

        View day = dayPage(activity, 1000).getView();
        // Waits for the empty view to become visible, since the page's content is read only after
        // the fragment's view exists.
        ViewTestSupport.idleUntil(() -> day.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, day.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, day.findViewById(R.id.tv_empty_date).getVisibility());
    }

    @Test
    public void eachPageShowsItsOwnDayAndNoPhotoOfThisYear() throws Exception {
        String yesterday = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_yesterday.jpg",
                "2020:" + monthDay(-1) + " 12:00:00").getPath();
        String thisYear = new SimpleDateFormat("yyyy", Locale.US).format(Calendar.getInstance().getTime());
        // This photo was taken this year on today's date, so today's page must leave it out and
        // show the empty page.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_this_year.jpg", thisYear + ":" + monthDay(0) + " 00:00:01");

        ThatYearTodayActivity activity = startAsTheCard(List.of(), "");

        // Today's page has no photo of a former year: the empty page with today's date.
        Fragment today = dayPage(activity, 1000);
        ViewTestSupport.idleUntil(() -> today.getView().findViewById(R.id.tv_empty_date).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, today.getView().findViewById(R.id.empty_view).getVisibility());
        assertTrue(((TextView) today.getView().findViewById(R.id.tv_empty_date)).getText().length() > 0);
        // The content frame is gone while the empty page shows.
        assertEquals(View.GONE, today.getView().findViewById(R.id.fl_content).getVisibility());

        // The page before it is yesterday.
        ((miuix.viewpager2.widget.ViewPager2) activity.findViewById(R.id.view_pager_that_year_today))
                .setCurrentItem(999, false);
        // Page 999 is yesterday, and its only tile is the 2020 photo taken on that date.
        assertEquals(List.of(yesterday), photosOfPage(activity, 999, 1));
    }

    @Test
    public void theShotsOfABurstShowAsOneTileThatOpensThemAll() throws Exception {
        String today = monthDay(0);
        // Three shots on today's date in 2020, one second apart from 12:00:01 to 12:00:03, named
        // BURST1 to BURST3.
        for (int shot = 1; shot <= 3; shot++) {
            DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2020_BURST" + shot + ".jpg",
                    "2020:" + today + " 12:00:0" + shot);
        }

        ThatYearTodayActivity activity = startAsTheCard(List.of(), "");

        // The three shots count as one tile, which the adapter reports as a burst holding three
        // item keys.
        assertEquals(1, photosOfPage(activity, 1000, 1).size());
        ThatTodayYeaDayItemAdapter adapter = (ThatTodayYeaDayItemAdapter) ((ThatTodayYearItemRecyclerView)
                dayPage(activity, 1000).getView().findViewById(R.id.recycle_view)).getAdapter();
        assertTrue(adapter.isBurst(0));
        assertEquals(3, adapter.getBurstItemKeys(0).size());
    }

    /**
     * Formats the day that lies the given number of days from now as "MM:dd", crossing month ends.
     * For example, on 1 March of a non-leap year, -1 gives "02:28". Locale.US keeps the digits
     * ASCII.
     */
    private static String monthDay(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("MM:dd", Locale.US).format(day.getTime());
    }

    /** The page started by the intent that the card's tap sends. */
    private static ThatYearTodayActivity startAsTheCard(List<String> emptyPaths, String carousePath) {
        // Lets IntentUtil send the card's intent from the application, takes that intent from the
        // recorded starts, and builds the activity from it through setup.
        Application app = RuntimeEnvironment.getApplication();
        IntentUtil.goToThatYearToday(app, emptyPaths, carousePath);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ThatYearTodayActivity.class, intent).setup().get();
    }

    private static Fragment dayPage(ThatYearTodayActivity activity, int position) throws InterruptedException {
        // The that-year fragment holds the day pages as child fragments, each tagged "f" followed
        // by its position.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.that_year_today);
        // A one-element array lets the lambda pass the found fragment back.
        Fragment[] day = new Fragment[1];
        ViewTestSupport.idleUntil(() -> {
            day[0] = page.getChildFragmentManager().findFragmentByTag("f" + position);
            // Polls until the day fragment exists and has created its view.
            return day[0] != null && day[0].getView() != null;
        });
        return day[0];
    }

    private static List<String> photosOfPage(ThatYearTodayActivity activity, int position, int count)
            throws InterruptedException {
        ThatTodayYearItemRecyclerView list = dayPage(activity, position).getView().findViewById(R.id.recycle_view);
        ThatTodayYeaDayItemAdapter adapter = (ThatTodayYeaDayItemAdapter) list.getAdapter();
        // Waits for exactly count tiles, then returns each tile's origin file path in adapter
        // order.
        ViewTestSupport.idleUntil(() -> adapter.getItemCount() == count);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            paths.add(adapter.getOriginFilePath(i));
        }
        return paths;
    }
}
