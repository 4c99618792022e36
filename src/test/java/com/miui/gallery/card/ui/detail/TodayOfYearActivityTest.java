/*
 * Launches TodayOfYearActivity through Robolectric with one photo scanned under the EXIF date of
 * one year before today. dayPage finds a day's page as a child fragment tagged "f" plus its
 * position under the fragment tagged "todayOfYearDetailFragment"; today is position 2500 and the
 * day before is 2499. The first test checks that today's grid shows the photo and that the
 * previous day shows the empty text. The second test long-presses the photo, deletes it from the
 * action mode and confirms the dialog, then waits for the file to go.
 */
package com.miui.gallery.card.ui.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import miuix.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.ui.AlbumDetailFragmentBase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The today-of-year page: a page a day (today first, the date picker moves a day back or on) with the photos of
 * that day taken in former years, in the album grid; a day without any shows the page's empty text.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayOfYearActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        // The TodayOfYearManager instance is cleared so that each test starts without one left by
        // another test.
        TodayOfYearManager.mInstance = null;
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the work thread first, so that loads still running do not overlap the database
        // reset.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
        TodayOfYearManager.mInstance = null;
    }

    @Test
    public void todayShowsLastYearsPhotoOfThisDayAndYesterdayItsEmptyText() throws Exception {
        // The date is formatted as "yyyy:MM:dd" in Locale.US, the EXIF form, one year back so that
        // today's page counts it as a former year.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_last_year.jpg",
                new SimpleDateFormat("yyyy:MM:dd", Locale.US).format(lastYear.getTime()) + " 09:00:00");

        // The extras give a picture count of 1 and a location count of 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayOfYearActivity.class)
                .putExtra("today_of_year_pic_count", 1).putExtra("today_of_year_loc_count", 0);
        ActivityController<TodayOfYearActivity> controller =
                Robolectric.buildActivity(TodayOfYearActivity.class, intent).setup();
        TodayOfYearActivity activity = controller.get();

        TodayOfYearFragment today = dayPage(activity, 2500);
        // The page loads its media asynchronously, so the test idles until the count reaches 1.
        ViewTestSupport.idleUntil(() -> today.getMediaCount() == 1);
        assertEquals(1, today.getMediaCount());
        assertEquals(View.VISIBLE, today.getView().findViewById(R.id.grid).getVisibility());

        // The date picker's "previous day" button: yesterday has no photo of a former year.
        activity.findViewById(R.id.preDay).performClick();
        TodayOfYearFragment yesterday = dayPage(activity, 2499);
        View empty = yesterday.getView().findViewById(R.id.fragment_empty);
        ViewTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.today_of_year_empty_tip),
                ((TextView) empty.findViewById(R.id.empty_today_of_year_text)).getText().toString());
        // The activity is taken through to destroy so that it does not stay alive into the next
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aPhotoCheckedByALongPressIsDeletedFromTheBar() throws Exception {
        // Registers MediaStoreTestProvider under the MediaStore authority, and addFile puts the
        // photo into it, so that the delete path finds the file there.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_last_year.jpg",
                new SimpleDateFormat("yyyy:MM:dd", Locale.US).format(lastYear.getTime()) + " 09:00:00");
        MediaStoreTestProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), photo);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayOfYearActivity.class)
                .putExtra("today_of_year_pic_count", 1).putExtra("today_of_year_loc_count", 0);
        // visible() attaches the window so the grid lays out its children, which a long press
        // needs.
        ActivityController<TodayOfYearActivity> controller =
                Robolectric.buildActivity(TodayOfYearActivity.class, intent).setup().visible();
        TodayOfYearFragment today = dayPage(controller.get(), 2500);
        RecyclerView grid = today.getView().findViewById(R.id.grid);
        ViewTestSupport.idleUntil(() -> today.getMediaCount() == 1 && grid.getChildCount() > 0);

        // Takes the first long-clickable child of the grid as the photo cell; if none is found,
        // cell stays null and the long press fails the test.
        View cell = null;
        for (int i = 0; i < grid.getChildCount() && cell == null; i++) {
            if (grid.getChildAt(i).isLongClickable()) {
                cell = grid.getChildAt(i);
            }
        }
        cell.performLongClick();
        // The choice mode listener and the action mode are private fields of
        // AlbumDetailFragmentBase, so they are read by reflection.
        Field listenerField = AlbumDetailFragmentBase.class.getDeclaredField("mChoiceModeListener");
        listenerField.setAccessible(true);
        AlbumDetailFragmentBase.AlbumDetailMultiChoiceModeListener listener =
                (AlbumDetailFragmentBase.AlbumDetailMultiChoiceModeListener) listenerField.get(today);
        assertEquals(1, listener.getCheckedIds().length);
        Field modeField = AlbumDetailFragmentBase.class.getDeclaredField("mActionMode");
        modeField.setAccessible(true);
        ActionMode mode = (ActionMode) modeField.get(today);
        // When the action mode or its menu is absent, a RoboMenuItem with the delete id is passed
        // to the listener instead.
        MenuItem delete = mode != null && mode.getMenu() != null ? mode.getMenu().findItem(R.id.action_delete)
                : new RoboMenuItem(R.id.action_delete);
        listener.onActionItemClicked(mode, delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion finishes asynchronously after the dialog's positive button, so the test
        // idles until the file no longer exists.
        ViewTestSupport.idleUntil(() -> !photo.exists());
        assertEquals(false, photo.exists());
        controller.pause().stop().destroy();
    }

    /**
     * Polls until the child fragment with tag "f" plus position exists and has a view; the
     * one-element array lets the lambda hand the fragment back.
     */
    private static TodayOfYearFragment dayPage(TodayOfYearActivity activity, int position) throws InterruptedException {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("todayOfYearDetailFragment");
        Fragment[] day = new Fragment[1];
        ViewTestSupport.idleUntil(() -> {
            day[0] = page.getChildFragmentManager().findFragmentByTag("f" + position);
            return day[0] != null && day[0].getView() != null;
        });
        return (TodayOfYearFragment) day[0];
    }
}
