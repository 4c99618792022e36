/*
 * Drives the that-year day list end to end under Robolectric. Each test scans photos into a
 * freshly reset database, opens the that-year page from the intent that IntentUtil builds, and
 * attaches a day fragment to that page through dayList. When a test needs grouped days, dayList
 * first waits on the page's ThatYearTodayViewModel until it has loaded once. Assertions then read
 * the adapter's item types through types(), or move the fragment's parent view and idle the main
 * looper.
 */
package com.miui.gallery.ui.thatyear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.thatyear.adapter.ThatTodayYearDayAdapter;
import com.miui.gallery.ui.thatyear.bean.ThatYearDayMultiType;
import com.miui.gallery.ui.thatyear.fragment.ThatYearTodayDayFragment;
import com.miui.gallery.ui.thatyear.view.ThatTodayYearChildRecyclerView;
import com.miui.gallery.ui.thatyear.view.ThatYearTodayDayParent;
import com.miui.gallery.util.IntentUtil;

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
import java.util.List;
import java.util.Locale;

/**
 * The vertical day list of the that-year page: a page per former year of the day with its photos, the empty
 * page for a day without any, and the closing stub page.
 */
@RunWith(RobolectricTestRunner.class)
public class ThatYearTodayDayFragmentTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.awaitWorkThread();
        // Background work is awaited before the reset, so a queued write cannot land in the next
        // test's fresh database.
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theDayListShowsAPagePerFormerYearWithItsPhotos() throws Exception {
        // Month and day of today, e.g. "06:10". With a year prefixed this gives the EXIF-style
        // date "2019:06:10 09:00:00", so each photo falls on today's date in a former year.
        String today = new SimpleDateFormat("MM:dd", Locale.US).format(Calendar.getInstance().getTime());
        String photo2019 = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2019.jpg", "2019:" + today + " 09:00:00")
                .getPath();
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2021.jpg", "2021:" + today + " 18:00:00");

        // Passing true makes dayList wait for the page's first load, so the photos are grouped
        // before the fragment is added.
        ThatYearTodayDayFragment day = dayList(1000, true);
        RecyclerView list = day.getView().findViewById(R.id.recycle_view_day);
        ThatTodayYearDayAdapter adapter = (ThatTodayYearDayAdapter) list.getAdapter();
        // Two former years give two CONTENT pages, and the closing STUB adds one more, for three
        // items.
        ViewTestSupport.idleUntil(() -> adapter.getItemCount() == 3);
        assertEquals(List.of(ThatYearDayMultiType.CONTENT, ThatYearDayMultiType.CONTENT, ThatYearDayMultiType.STUB),
                types(adapter));

        // The 2019 page holds its photo under the year's label.
        int page2019 = "2019".equals(adapter.getData().get(0).getDayOfYear()) ? 0 : 1;
        // Scrolling makes the RecyclerView bind that page; until then
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(page2019);
        ViewTestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(page2019) != null);
        View page = list.findViewHolderForAdapterPosition(page2019).itemView;
        ThatTodayYearChildRecyclerView photos = page.findViewById(R.id.recycler_view_child);
        // The page's inner photo list fills on its own schedule, so the test waits for its single
        // photo before reading it.
        ViewTestSupport.idleUntil(() -> photos.getAdapter().getItemCount() == 1);
        assertEquals(photo2019, ((com.miui.gallery.ui.thatyear.adapter.ThatTodayYearChildAdapter) photos.getAdapter())
                .getOriginFilePath(0));
        // The page's time label must carry the year it shows.
        assertEquals(true, ((TextView) page.findViewById(R.id.tv_time)).getText().toString().contains("2019"));
    }

    @Test
    public void aDayWithNoPhotosShowsTheEmptyPage() throws Exception {
        // With false, dayList only drains the work thread and the main looper once and does not
        // wait for a completed load.
        ThatYearTodayDayFragment day = dayList(1000, false);
        // The page refreshes its day pages once its first query has come back (with no media it groups nothing).
        day.refresh();
        ThatTodayYearDayAdapter adapter = (ThatTodayYearDayAdapter)
                ((RecyclerView) day.getView().findViewById(R.id.recycle_view_day)).getAdapter();
        // With no media, one EMPTY page is followed by the STUB, for two items.
        ViewTestSupport.idleUntil(() -> adapter.getItemCount() == 2);
        assertEquals(List.of(ThatYearDayMultiType.EMPTY, ThatYearDayMultiType.STUB), types(adapter));
    }

    @Test
    public void anOffsetRightAfterTheLastOneStillMovesTheList() throws Exception {
        // The fragment's root view is the parent whose vertical offset is under test.
        ThatYearTodayDayParent parent = (ThatYearTodayDayParent) dayList(1000, false).getView();
        // The page animation's last two frames, the second within 5 ms of the first.
        parent.setOffsetY(-10f);
        parent.setOffsetY(-20f);
        // The real sleep and the 20 ms of looper time let any update posted for the second call
        // run before the check.
        Thread.sleep(20);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // A delta of 0 demands exactly the last offset set, -20.
        assertEquals(-20f, parent.getOffsetY(), 0f);
    }

    /**
     * Collects each item's type in adapter order, so one List equality compares both the kinds and
     * their order.
     */
    private static List<ThatYearDayMultiType> types(ThatTodayYearDayAdapter adapter) {
        List<ThatYearDayMultiType> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getData().get(i).getType());
        }
        return types;
    }

    /** The day list of a day, as a child of the that-year page that the card's intent opens, once the page has grouped its media. */
    private static ThatYearTodayDayFragment dayList(int position, boolean awaitGrouping) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the started intent instead of launching it, and the next line reads
        // it back.
        IntentUtil.goToThatYearToday(app, List.of(), "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs the activity through create, start and resume, so its page fragment exists
        // afterwards.
        ThatYearTodayActivity activity = Robolectric.buildActivity(ThatYearTodayActivity.class, intent).setup().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.that_year_today);
        // Scoped to the page fragment, the provider returns the page's own model, so its flags
        // reflect the page's load.
        ThatYearTodayViewModel viewModel = new ViewModelProvider(page).get(ThatYearTodayViewModel.class);
        if (awaitGrouping) {
            ViewTestSupport.idleUntil(() -> viewModel.getHasEverLoadData() && !viewModel.isLoadingData());
        } else {
            DataLayerTestSupport.awaitWorkThread();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        ViewGroup root = (ViewGroup) page.getView();
        // The child transaction adds the fragment into a container by id, so the root is given a
        // generated one.
        root.setId(View.generateViewId());
        ThatYearTodayDayFragment day = ThatYearTodayDayFragment.Companion.newInstance(position);
        // commitNow runs the transaction synchronously instead of posting it.
        page.getChildFragmentManager().beginTransaction().add(root.getId(), day, "day").commitNow();
        ViewTestSupport.idleUntil(() -> day.getView() != null);
        return day;
    }
}
