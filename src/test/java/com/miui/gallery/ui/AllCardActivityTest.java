/*
 * Tests the story list page against a reset data layer. Each test scans photos, inserts cards that
 * point at the photos' sha1 values, and opens AllCardActivity with a plain intent. It then polls
 * until the list has bound the expected number of stories. The first test checks the listed card
 * and that a click starts the detail activity with the card's row id. The second drives the
 * long-press popup to the rename dialog and waits for the new title in both the adapter and the
 * entity manager. The third replaces the list fragment, pops it back and checks the story is
 * listed again.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.biz.story.all.adapter.StoryListAdapter;
import com.miui.gallery.biz.story.all.ui.StoryListFragment;
import com.miui.gallery.biz.story.detail.StoryDetailActivity;
import com.miui.gallery.card.Card;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The story list page (AllCardActivity and its StoryListFragment), opened as the home page's story entry opens it:
 * it lists the cards made on scanned photos, a click on a story opens that story's detail page, and the long-press
 * menu renames a story.
 */
@RunWith(RobolectricTestRunner.class)
public class AllCardActivityTest {

    /**
     * Resetting the database and the entity manager before each test means a test starts with no
     * cards or scanned photos left by another.
     */
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * The same reset after each test leaves no cards or rows behind for the test classes that run
     * later.
     */
    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Reads the sha1 column that the scan stored in this file's cloud row. Cards refer to their
     * photos by this value, not by path.
     */
    private static String sha1(File photo) {
        return DataLayerTestSupport.cloudValue(photo, "sha1");
    }

    /**
     * Inserts a card whose selected media are the given sha1 values and whose single cover item is
     * built from the first one, so sha1s must hold at least one value or sha1s[0] throws. Tests
     * read getRowId() from the returned card after the insert.
     */
    private static Card addCard(String title, String... sha1s) {
        Card card = new Card();
        card.setTitle(title);
        card.setDescription("June 2024");
        card.setCreateTime(System.currentTimeMillis());
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the card
        // receives it.
        card.setSelectedMediaSha1s(new ArrayList<>(Arrays.asList(sha1s)), "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(
                new MediaFeatureItem(0, sha1s[0], null, null, null, "image/jpeg", 0)));
        GalleryEntityManager.getInstance().insert(card);
        return card;
    }

    /** The page as the home page's story entry opens it, once its list shows this many stories. */
    private static AllCardActivity open(int stories) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCardActivity.class);
        // setup() takes the activity through create, start and resume, but the list's data can
        // arrive later, which is why open() polls below.
        AllCardActivity activity = Robolectric.buildActivity(AllCardActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_all_story_card);
        // Polls up to 500 rounds of about 10 ms each (roughly 5 s). It stops once the adapter
        // exists, reports the expected item count, and the RecyclerView has that many bound
        // children. Each round runs pending main-looper work, then measures and lays out the list
        // at 720 by 1280 so that it binds child views for the count check and for later clicks.
        // The sleep gives background threads real time to deliver.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() != stories
                || list.getChildCount() != stories); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            Thread.sleep(10);
        }
        // The count is asserted after the loop rather than assumed, so a timeout fails here with
        // the actual count and not later on a missing child.
        assertNotNull(list.getAdapter());
        assertEquals(stories, list.getAdapter().getItemCount());
        return activity;
    }

    @Test
    public void listsTheStoriesAndAClickOpensTheStory() throws Exception {
        // Two scanned photos give two sha1 values, so the card built over both must report a media
        // count of 2.
        String first = sha1(DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg",
                "2024:06:10 09:00:00"));
        String second = sha1(DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg",
                "2024:06:11 09:00:00"));
        Card weekend = addCard("Weekend", first, second);

        AllCardActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.rv_all_story_card);
        StoryListAdapter adapter = (StoryListAdapter) list.getAdapter();
        assertEquals("Weekend", adapter.getItem(0).getTitle());
        assertEquals(2, adapter.getItem(0).getMediaCount());
        // With one story in the list, the empty-state container must be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_story_empty_container).getVisibility());

        list.getChildAt(0).performClick();
        // The click may post its work to the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity takes the intent off the shadow's queue. The detail page receives
        // the card through the card_id extra, and -1 is the default so that a missing extra fails
        // the comparison.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(StoryDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(weekend.getRowId(), started.getLongExtra("card_id", -1));
    }

    @Test
    public void aLongPressMenuRenamesTheStory() throws Exception {
        Card weekend = addCard("Weekend", sha1(DataLayerTestSupport.scanPhoto("DCIM/Camera",
                "IMG_20240610_090000.jpg", "2024:06:10 09:00:00")));
        AllCardActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.rv_all_story_card);
        StoryListAdapter adapter = (StoryListAdapter) list.getAdapter();

        // A long press on the first row opens the item menu as a PopupWindow, which the
        // application shadow records as its latest popup.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        // The cast treats the popup's content view as a ViewGroup whose children are all
        // TextViews. Each child's text is compared with the edit-name string, and the matching
        // child is clicked.
        ViewGroup items = (ViewGroup) menu.getContentView();
        String edit = activity.getString(R.string.featured_edit_time_name);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (edit.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog is a child fragment of StoryListFragment, so the list fragment is
        // found first among the activity's fragments. If several match, the last one wins.
        Fragment page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoryListFragment) {
                page = fragment;
            }
        }
        assertNotNull(page);
        // The dialog is found by its tag in the list fragment's child manager. Its EditText is
        // expected to be prefilled with the current title before the new name is typed.
        DialogFragment rename = (DialogFragment) page.getChildFragmentManager()
                .findFragmentByTag("StoryAlbumRenameDialog");
        assertNotNull(rename);
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        EditText name = findEditText(dialog.getWindow().getDecorView());
        assertEquals("Weekend", name.getText().toString());
        name.setText("Beach days");
        // The update reaches the adapter asynchronously after the positive button is clicked. The
        // loop below therefore polls up to 500 rounds of about 10 ms for the new title.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        for (int i = 0; i < 500 && !"Beach days".equals(adapter.getItem(0).getTitle()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Beach days", adapter.getItem(0).getTitle());
        // The title is also read back through the entity manager by row id, which proves the
        // rename was stored and not only shown in the list.
        assertEquals("Beach days", GalleryEntityManager.getInstance().find(Card.class, weekend.getRowId()).getTitle());
    }

    @Test
    public void theListShowsItsStoriesAgainWhenTheUserComesBackToIt() throws Exception {
        addCard("Weekend", sha1(DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg",
                "2024:06:10 09:00:00")));
        AllCardActivity activity = open(1);
        // The list fragment is found by its tag and replaced by an empty Fragment on the back
        // stack. Popping the stack then brings the list fragment back with a new view.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("StoryListFragment");
        activity.getSupportFragmentManager().beginTransaction().replace(page.getId(), new Fragment())
                .addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // popBackStack is asynchronous, so the looper is idled before the list is looked up again.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        // The RecyclerView is looked up again because the replace destroyed the view that open()
        // had found.
        RecyclerView list = activity.findViewById(R.id.rv_all_story_card);
        // This is the same polling as in open(), but it waits only for one bound child. The title
        // check then shows the restored list holds the same story.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getChildCount() != 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            Thread.sleep(10);
        }
        assertNotNull(list.getAdapter());
        assertEquals("Weekend", ((StoryListAdapter) list.getAdapter()).getItem(0).getTitle());
        assertEquals(1, list.getChildCount());
    }

    /**
     * Searches the view tree under the given view with ViewTestSupport.find and returns the
     * EditText it finds.
     */
    private static EditText findEditText(View view) {
        return ViewTestSupport.find(view, v -> v instanceof EditText);
    }
}
