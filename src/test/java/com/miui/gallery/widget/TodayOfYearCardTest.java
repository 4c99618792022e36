/*
 * Drives the home page to its featured tab and checks the today-of-year card against photos
 * scanned with chosen capture date strings. Each test seeds the database through
 * DataLayerTestSupport.scanPhoto, starts HomePageActivity, waits for the pager's adapter, and
 * selects page 1. It then polls with waitFor until the card is found in the view tree in the
 * expected state. Clicks are checked through the next started activity's intent and its path
 * extras. The switch test writes the shared preference and sends a local broadcast, then waits for
 * the card to go empty.
 */
package com.miui.gallery.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo;
import com.miui.gallery.carouse.view.GalleryCarouseView;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.HomeContentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * "That day in history" on the featured page: the photos taken on this day in former years show in the card
 * (the carousel), a tap opens the that-year page with them, and the function switch empties the card.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayOfYearCardTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void photosOfThisDayInFormerYearsShowInTheCardAndATapOpensTheThatYearPage() throws Exception {
        // Today's month and day in MM:dd form. Each year is prefixed with a colon, giving capture
        // strings in year:MM:dd form at noon.
        String today = new SimpleDateFormat("MM:dd", Locale.US).format(new Date(System.currentTimeMillis()));
        List<String> taken = new ArrayList<>();
        for (String year : new String[]{"2019", "2020", "2021"}) {
            taken.add(DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_" + year + ".jpg",
                    year + ":" + today + " 12:00:00").getPath());
        }
        // Another day of a former year stays out of the card.
        String other = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_other.jpg",
                "2020:" + (today.startsWith("06") ? "01" : "06") + ":15 12:00:00").getPath();

        // The other photo is dated the 15th of June, or of January when today is in June, so its
        // month always differs from today's. The activity starts only after all four photos are
        // scanned.
        HomePageActivity activity = startOnFeaturedPage();
        // The state is polled rather than read once, because the card reaches NORMAL only after
        // its data has loaded.
        TodayOfYearCard card = waitForCard(activity, TodayOfYearCard.State.NORMAL);

        assertEquals(View.VISIBLE, card.findViewById(R.id.cl_carousel).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.cl_today_of_year_guide).getVisibility());
        assertEquals(activity.getString(R.string.today_of_year),
                ((BlendTextView) card.findViewById(R.id.btv_that_year_title)).getText().toString());
        GalleryCarouseView carousel = card.findViewById(R.id.carouse_view);
        List<String> shown = new ArrayList<>();
        for (ImagePreferInfo info : carousel.getMediaInfos()) {
            shown.add(info.getFilePath());
        }
        // Not every taken photo has to show, but at least one must, and each shown path must be
        // one of the three taken.
        assertTrue(shown.toString(), !shown.isEmpty() && taken.containsAll(shown));
        assertTrue(!shown.contains(other));

        // The click goes to the carousel container, and the started activity is read from the
        // shadow rather than launched.
        card.findViewById(R.id.cl_carousel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.miui.gallery.ui.thatyear.ThatYearTodayActivity", next.getComponent().getClassName());
        // Here only the presence of the empty path list is checked; the guide test checks its
        // contents.
        assertTrue(next.getCharSequenceArrayListExtra("today_of_year_empty_path_list") != null);
        assertNotNull(next.getStringExtra("today_of_year_carouse_path"));
    }

    @Test
    public void withNoPhotoOfThisDayPhotosOfTheNearDaysGuideToTheThatYearPage() throws Exception {
        Calendar near = Calendar.getInstance();
        // Three days ahead keeps the photo off today but near it. Across a year end, Calendar
        // rolls the year and the MM:dd simply wraps into January. With no exact-day photo, the
        // card is expected in GUIDE state.
        near.add(Calendar.DAY_OF_YEAR, 3);
        String nearDay = new SimpleDateFormat("MM:dd", Locale.US).format(near.getTime());
        String path = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_near.jpg", "2020:" + nearDay + " 12:00:00")
                .getPath();

        HomePageActivity activity = startOnFeaturedPage();
        TodayOfYearCard card = waitForCard(activity, TodayOfYearCard.State.GUIDE);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.cl_today_of_year_guide).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.cl_carousel).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_guide_cover_full).getVisibility());

        card.findViewById(R.id.cl_today_of_year_guide).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The near-day photo's path is the only entry of the empty path list.
        assertEquals(List.of(path), stringsOf(next.getCharSequenceArrayListExtra("today_of_year_empty_path_list")));
        assertEquals("", next.getStringExtra("today_of_year_carouse_path"));
    }

    /**
     * The extras come back as CharSequence, and a CharSequence that is not a String never equals a
     * String. They are converted so List.equals can compare them with a List of String.
     */
    private static List<String> stringsOf(List<CharSequence> list) {
        List<String> strings = new ArrayList<>();
        for (CharSequence text : list) {
            strings.add(text.toString());
        }
        return strings;
    }

    @Test
    public void switchingTheFunctionOffEmptiesTheCard() throws Exception {
        String today = new SimpleDateFormat("MM:dd", Locale.US).format(new Date(System.currentTimeMillis()));
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2020.jpg", "2020:" + today + " 12:00:00");
        HomePageActivity activity = startOnFeaturedPage();
        TodayOfYearCard card = waitForCard(activity, TodayOfYearCard.State.NORMAL);

        // commit writes synchronously, so the stored value is in place before the broadcast goes
        // out.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseGalleryPreferences.PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit().putBoolean("Assistant_todayOfYearFunctionOn", false).commit();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.miui.gallery.action.TODAY_OF_YEAR_FUNCTION"));
        // The card was captured before the switch, so the same instance is polled for EMPTY.
        waitFor(() -> card.getState() == TodayOfYearCard.State.EMPTY);
        assertEquals(View.GONE, card.findViewById(R.id.cl_carousel).getVisibility());
        // The empty card is INVISIBLE rather than GONE, so it still takes its space in the layout.
        assertEquals(View.INVISIBLE, card.getVisibility());
    }

    private static HomePageActivity startOnFeaturedPage() throws InterruptedException {
        // The media read permissions are granted before the activity is built, so its setup
        // already has them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        HomeContentFragment pager = activity.getHomeContentFragment();
        // The pager's adapter fills in later, so the wait needs more than one item before index 1
        // can be selected.
        waitFor(() -> pager.mContentAdapter != null && pager.mContentAdapter.getItemCount() > 1);
        // Passing false skips the smooth scroll, so the featured page is current at once.
        pager.mViewPager.setCurrentItem(1, false);
        return activity;
    }

    private static TodayOfYearCard waitForCard(HomePageActivity activity, TodayOfYearCard.State state)
            throws InterruptedException {
        // A one-element array lets the lambda hand back the found card, since captured locals must
        // be effectively final.
        TodayOfYearCard[] card = new TodayOfYearCard[1];
        waitFor(() -> {
            // The card is searched for again on each poll, because it may only be attached after
            // loading.
            card[0] = ViewTestSupport.find(activity.getWindow().getDecorView(), v -> v instanceof TodayOfYearCard);
            return card[0] != null && card[0].getState() == state;
        });
        return card[0];
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds, each advancing the main looper by 50 ms and sleeping 20 ms of real
        // time. That is up to 30 s of looper time and 12 s of sleep.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more so that a timeout fails with a message instead of
        // returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }
}
