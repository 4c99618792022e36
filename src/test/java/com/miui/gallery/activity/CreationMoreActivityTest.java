/*
 * Opens CreationMoreActivity three ways: through FeatureMoreUtil.launchMorePage, through a direct
 * intent with page_type "more", and through CreationUtil.launchCreationPage. setUp zeroes
 * ClickUtils' last-click time by reflection and resets the database, and tearDown resets the
 * database again. The two list tests build the page from the intent a host activity recorded, then
 * poll the main looper until the RecyclerView has children before reading titles. The inset test
 * instead reads the scroll view's padding after it adds translucent navigation to the window.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.creation.FeatureMoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The "more" page as the featured page opens it: its entrances in a card; a tap opens the entrance's page. */
@RunWith(RobolectricTestRunner.class)
public class CreationMoreActivityTest {

    @Before
    public void setUp() throws Exception {
        // A tap within 400 ms of the last one is dropped; the clock starts again with each test.
        java.lang.reflect.Field lastClick = com.miui.gallery.util.ClickUtils.class.getDeclaredField("sLastClickTime");
        // The field is private and static, so it is opened by reflection and set with a null
        // target.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // Each test starts from an empty database.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theMorePageListsRecentlyDeletedAndATapOpensTheTrash() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Under Robolectric, launchMorePage only records the intent; the test reads it back and
        // uses it to build the page.
        FeatureMoreUtil.launchMorePage(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CreationMoreActivity.class.getName(), intent.getComponent().getClassName());

        CreationMoreActivity activity = Robolectric.buildActivity(CreationMoreActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.creation_list);
        // Polls for up to 10 seconds, idling the main looper every 20 ms, because the list fills
        // after setup; on timeout, getChildAt(0) below is null and the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The more page takes its title from R.string.more.
        assertEquals(activity.getString(R.string.more), activity.getTitle().toString());
        // The first entry of the more list must be "recently deleted".
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals(activity.getString(R.string.recently_deleted), title.getText().toString());

        // A tap within 400 ms of the clock's start would count as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).performClick();
        // Idles so that the work the click posts to the main looper runs before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The trash page is identified by its intent action rather than by a class name.
        assertEquals(GalleryIntent.ACTION_VIEW_TRASH, next.getAction());
    }

    @Test
    public void theContentInsetsReachThePageAndPadItsContent() {
        // Built directly rather than through launchMorePage; the page_type extra "more" selects
        // the same page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreationMoreActivity.class)
                .putExtra("page_type", "more");
        CreationMoreActivity activity = Robolectric.buildActivity(CreationMoreActivity.class, intent).setup().get();
        // The content's insets (here the bar, which lies over the content of a window with translucent navigation)
        // reach the activity, which hands them on to its vendor fragments.
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Idling lets the window's inset pass reach the page before any padding is read.
        shadowOf(Looper.getMainLooper()).idle();
        View scroll = activity.findViewById(R.id.scroll_view);
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        assertEquals(0, scroll.getPaddingLeft());
        // The top padding equals the action bar container's height, while left and right stay 0.
        assertEquals(bar.getHeight(), scroll.getPaddingTop());
        assertEquals(0, scroll.getPaddingRight());
    }
    @Test
    public void theCreationPageListsTheCreationsThatTheMediaEditorOffers() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The creation page goes through the same activity, reached by a different launcher.
        com.miui.gallery.util.creation.CreationUtil.launchCreationPage(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CreationMoreActivity.class.getName(), intent.getComponent().getClassName());

        CreationMoreActivity activity = Robolectric.buildActivity(CreationMoreActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.creation_list);
        // The same 10-second poll, since this list also fills after setup.
        long end = System.currentTimeMillis() + 10000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Collects the titles of every child shown and passes them as the assertion message, so a
        // failure lists what was on screen.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        // The media editor's functions (its AI film among them), and the Macaron entry after its vlog, named.
        assertEquals(titles.toString(), true, titles.containsAll(java.util.List.of(
                activity.getString(R.string.home_menu_collage), activity.getString(R.string.ai_film_title),
                activity.getString(R.string.home_menu_id_photo), activity.getString(R.string.home_menu_macarons))));
    }
}
