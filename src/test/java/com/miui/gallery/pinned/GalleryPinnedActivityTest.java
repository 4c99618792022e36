/*
 * Drives the pinned page in Robolectric against a scanned test database. Each test scans photos
 * into folders, adds pins through PinnedOperationManager, builds the activity and then reads the
 * grid's cards, taps, long-press menus and started intents. Page work finishes on background
 * threads and in delayed main-looper posts, so every check first polls through waitFor, which
 * advances the main looper and sleeps in turns. A card is read as its title and subtitle joined by
 * one space, which is how a count, or its absence, is compared.
 */
package com.miui.gallery.pinned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.picker.PickGalleryActivity;
import com.miui.gallery.pinned.activity.GalleryPinnedActivity;
import com.miui.gallery.pinned.adapter.GalleryPinnedAdapter;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.ui.renameface.PeopleFaceMergeActivity;
import com.miui.gallery.util.GalleryIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kotlinx.coroutines.CoroutineScopeKt;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The pinned page: the albums pinned at the first start, as a grid with their counts; a tap opens the album. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPinnedActivityTest {

    /**
     * Each test starts from a reset database, gallery info and entity manager, so pins and scanned
     * photos of one test never reach the next.
     */
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * The same resets run again afterwards, so a failing test leaves no rows behind either.
     */
    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Polls until done returns true or about ten seconds of wall-clock time pass. It returns
     * quietly on timeout, so the caller's following assertions are what fail.
     */
    static void waitFor(BooleanSupplier done) {
        // The deadline is real time, not the looper's clock, because background threads run in
        // real time.
        long end = System.currentTimeMillis() + 10000;
        // Each round moves the Robolectric main looper 50 ms forward and then sleeps 20 ms of real
        // time so background loaders can post their results.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // the page's debounced refreshes are posted with a delay: let the main looper's clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted after the final check, so the caller sees a settled
        // page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the cards that are attached as children of the list, not every item of the
     * adapter, in their child order, so an index here is also a getChildAt index.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Title and subtitle are joined by a space: a Camera card with two photos reads
            // "Camera 2", and a card with an empty subtitle reads "June 2024 " with a trailing
            // space.
            titles.add(((TextView) item.findViewById(R.id.album_common_title)).getText() + " "
                    + ((TextView) item.findViewById(R.id.album_common_sub_title)).getText());
        }
        return titles;
    }

    /** The pinned page with the pins of the first start, once it lists them. */
    private static GalleryPinnedActivity startWithFirstStartsPins() {
        // The album cache has read the albums (and with them their covers, which the pinned list waits for).
        AlbumCacheManager.getInstance().internalQueryByFilter(null);
        // The featured page's preload pins the system albums at the first start.
        PinnedOperationManager.getInstance().initialPinned();
        // setup() takes the activity through create, start, resume and visible, so the pinned
        // fragment is attached and has started loading.
        GalleryPinnedActivity activity = Robolectric.buildActivity(GalleryPinnedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryPinnedActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.pinned_recycler_view);
        // At least one card means the first refresh has been bound. The tests then read the
        // attached cards as they are.
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    /**
     * Three scanned photos, two in DCIM/Camera and one in Pictures/Screenshots, should yield
     * exactly two cards: Camera with 2 and the screenshots album with 1.
     */
    @Test
    public void thePinnedPageShowsTheFirstStartsPinsAndATapOpensTheAlbum() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2023:02:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Screenshots", "Screenshot_1.jpg", "2023:03:02 03:04:05");
        GalleryPinnedActivity activity = startWithFirstStartsPins();
        RecyclerView list = activity.findViewById(R.id.pinned_recycler_view);

        // The screenshots card's title comes from a string resource, so it is read from the
        // activity rather than written out.
        String screenshots = activity.getString(R.string.album_screenshot_name);
        List<String> titles = titles(list);
        assertTrue(titles.toString(), titles.contains("Camera 2"));
        // The virtual screenshots album counts the screenshots folder; the empty videos album is hidden.
        assertTrue(titles.toString(), titles.contains(screenshots + " 1"));
        // Exactly two cards: any other first-start pin with no photos adds no card.
        assertEquals(titles.toString(), 2, titles.size());
        assertEquals(View.VISIBLE, list.getVisibility());

        // titles keeps child order, so this index picks the Camera card's view.
        View camera = list.getChildAt(titles.indexOf("Camera 2"));
        camera.performClick();
        // A one-element array lets the lambda store the intent, since getNextStartedActivity
        // removes it from the queue when it returns it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, next[0].getAction());
        // The album detail intent names its album by the folder's name, "Camera".
        assertEquals("Camera", next[0].getStringExtra("album_name"));
    }

    /** A pinned story and a pinned journey have no count of their own: their cards show none, Camera its count. */
    @Test
    public void aPinnedStoryAndAPinnedJourneyShowNoCount() throws Exception {
        // One Camera photo gives Camera a count of 1 beside the two pins added next.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:06:02 03:04:05");
        // as the story's and the journey's pages pin them (types 10 and 9)
        PinnedOperationManager.getInstance().addPinnedOperation(10, 1, "June 2024", "1", null, null, null);
        // A journey pin of type 9, named "Japan", with local id "2".
        PinnedOperationManager.getInstance().addPinnedOperation(9, 1, "Japan", "2", null, null, null);
        GalleryPinnedActivity activity = startWithFirstStartsPins();

        List<String> titles = titles(activity.findViewById(R.id.pinned_recycler_view));
        // The trailing spaces stand for empty subtitles. containsAll leaves room for other
        // first-start cards.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Camera 1", "June 2024 ", "Japan ")));
    }

    /** A finger held on the view: put down, held past the long press, resting where it is, then lifted. */
    private static void hold(View view) {
        // Window coordinates match the root view's, so events sent to the root hit this view
        // through normal touch dispatch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // All three events share this down time as the start of one gesture.
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the main looper past the long-press timeout runs the long-press callback that the
        // down event posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The move lands on the same point, so it stays within the touch slop and does not cancel
        // the press. The up then ends the gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of looper time lets the menu that the long press posted come up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A long press on Camera (a system album) shows its one entry, "Change cover", and opens nothing; the photo
     * picked for it becomes the card's cover on the page.
     */
    @Test
    public void aLongPressOnCameraOffersChangeCoverWhosePickedPhotoTheCardShows() throws Exception {
        // The older of the two photos; its id is the cover that will be picked.
        long older = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2023:02:02 03:04:05");
        GalleryPinnedActivity activity = startWithFirstStartsPins();
        RecyclerView list = activity.findViewById(R.id.pinned_recycler_view);
        int camera = titles(list).indexOf("Camera 2");
        GalleryPinnedAdapter adapter = (GalleryPinnedAdapter) list.getAdapter();
        // Before the change the card's cover is some photo other than the older one, so the final
        // check can only pass through the picked cover.
        assertNotEquals(older, adapter.getPinnedList().get(camera).getCoverId());

        hold(list.getChildAt(camera));
        // The menu is found as the last popup window that the application's shadow recorded.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        ViewGroup entries = (ViewGroup) menu.getContentView();
        assertEquals(1, entries.getChildCount());
        assertEquals(activity.getString(R.string.featured_change_album_cover),
                ((TextView) entries.getChildAt(0)).getText().toString());
        // peek leaves the queue untouched: the long press started no activity, unlike a tap.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        entries.getChildAt(0).performClick();
        // "Change cover" starts the photo picker for a result, which is recorded here instead of
        // being launched.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickGalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The result is delivered back as a picker would deliver it: RESULT_OK with the picked
        // media ids under "pick-result-data", here only the older photo's id.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("pick-result-data", new ArrayList<>(Arrays.asList(older))));
        // The cover is updated in the background, so the adapter's item for the same position is
        // polled until it carries the older photo's id.
        waitFor(() -> adapter.getPinnedList().get(camera).getCoverId() == older);
        assertEquals(older, adapter.getPinnedList().get(camera).getCoverId());
    }

    /** "Merge album" on a pinned person opens the merge page for that person. */
    @Test
    public void mergeOnAPinnedPersonOpensTheMergePage() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        // Person 100, named Ben, owns face 1 on the scanned photo. The pin that follows uses type
        // 12 and local id "100" for that person.
        GalleryEntityManager.getInstance().insert(DataLayerTestSupport.person(100, "Ben"));
        DataLayerTestSupport.addFace(1, photo, 100);
        // The cover id is the photo's _id read from its cloud row, and the cover path is the
        // photo's file.
        PinnedOperationManager.getInstance().addPinnedOperation(12,
                Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id")), "Ben", "100", photo.getPath(), null, null);
        GalleryPinnedActivity activity = startWithFirstStartsPins();
        RecyclerView list = activity.findViewById(R.id.pinned_recycler_view);
        // The person card has no count, so its text is "Ben " with a trailing space.
        hold(list.getChildAt(titles(list).indexOf("Ben ")));
        ViewGroup entries = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The merge entry is searched by its text among the menu's entries, since its position in
        // the menu is not fixed by this test.
        View merge = ViewTestSupport.find(entries, v -> v instanceof TextView
                && activity.getString(R.string.merge_album).equals(((TextView) v).getText().toString()));

        // A merge that never ends holds the main thread: the page's coroutines are cancelled after a while.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("GalleryPinnedFragment");
        // Runs on its own thread because performClick below runs on the test thread. If the click
        // has not returned after 20 s, cancelling the fragment's lifecycle scope ends its
        // coroutines and lets the click return.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(20000);
                // The Kotlin extension CoroutineScope.cancel called from Java, with no cause.
                CoroutineScopeKt.cancel(LifecycleOwnerKt.getLifecycleScope(page), null);
            } catch (InterruptedException ignored) {
            }
        });
        watchdog.start();
        merge.performClick();
        // A click that returned in time interrupts the watchdog's sleep. The exception is caught,
        // so the scope is never cancelled.
        watchdog.interrupt();

        Intent[] next = new Intent[1];
        // The merge page may be started after the click returns, so the started intent is polled
        // for.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(PeopleFaceMergeActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
