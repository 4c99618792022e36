/*
 * Drives the story detail page the way the story list launches it. Cards are inserted through the
 * entity manager on photos scanned into a reset database, and the intent recorded from
 * StoryRouterUtil.launchDetailPage starts the activity. The grid is measured and laid out by hand
 * at 720 by 1280 until it shows the expected count. Touches are dispatched straight to the
 * RecyclerView while the main looper is advanced by Robolectric's clock, so whether a touch is a
 * tap or a long press depends on idleFor, not real time. Background work is awaited with bounded
 * loops that idle the looper and sleep. The view model and dialogs are reached through the
 * fragment tagged StoryDetailFragment.
 */
package com.miui.gallery.biz.story.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.R;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.biz.story.all.router.StoryRouterUtil;
import com.miui.gallery.card.Card;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.PhotoPageIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The story detail page, opened as the story list opens it (StoryRouterUtil.launchDetailPage): it shows the card's
 * title and its photos in the grid, and a tap on a photo opens the photo page on the card's photos at that one;
 * photos removed from the story leave the card, and a story left without photos closes its page; the menu of its bar
 * renames, pins and deletes the story; a long press starts the choice mode, whose Remove takes the photo out.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * A 50 ms hold, well under the long-press timeout, so the grid sees a plain tap.
     */
    private static void tap(RecyclerView list, View child) {
        touch(list, child, 50);
    }

    /** A finger held on the child until it counts as a long press. */
    private static void hold(RecyclerView list, View child) {
        // The extra 100 ms past the timeout lets the long-press callback posted on the main looper
        // run before the finger lifts.
        touch(list, child, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /**
     * Sends a down at the centre of the child, advances the main looper by holdMillis, then sends
     * an up. The child is found again by its adapter position each time, because the view passed
     * in may have been moved or rebound by a relayout.
     */
    private static void touch(RecyclerView list, View child, long holdMillis) {
        int position = list.getChildAdapterPosition(child);
        // Looking the view up by position after pending updates are laid out gives where the photo
        // is now, not where the caller saw it.
        child = laidOut(list, position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down time is kept and reused by the up event, so both events belong to one gesture.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(down);
        // With Robolectric's paused looper, posted work such as the long-press check runs only as
        // its clock moves; this is what makes holdMillis decide between a tap and a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // A late reload of the page's photos may have come while the finger was down: the finger lifts once the grid
        // has laid it out, from where the photo is then.
        child = laidOut(list, position);
        x = child.getLeft() + child.getWidth() / 2f;
        y = child.getTop() + child.getHeight() / 2f;
        // The up shares the down's downTime and carries the later uptime as its event time, so the
        // gesture lasts holdMillis.
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(up);
        // Both events came from obtain and are returned to the pool once they have been
        // dispatched.
        down.recycle();
        up.recycle();
    }

    /** The grid's view of the photo at this position once the grid's pending changes are laid out (a frame each). */
    private static View laidOut(RecyclerView list, int position) {
        // Waits at most 20 frames of 16 ms, about 320 ms of looper time. If updates are still
        // pending after that, the view at the position is returned anyway and may be null.
        for (int i = 0; i < 20 && list.hasPendingAdapterUpdates(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Reads the sha1 that the scanner stored for the photo from the cloud table.
     */
    private static String sha1(File photo) {
        return DataLayerTestSupport.cloudValue(photo, "sha1");
    }

    /**
     * Inserts a card titled Weekend over the photos in the order given. The first photo's sha1
     * becomes the only cover item, so at least one photo is required or sha1s.get(0) throws. The
     * returned card carries the row id that open uses.
     */
    private static Card addCard(File... photos) {
        ArrayList<String> sha1s = new ArrayList<>();
        for (File photo : photos) {
            sha1s.add(sha1(photo));
        }
        Card card = new Card();
        card.setTitle("Weekend");
        card.setDescription("June 2024");
        card.setCreateTime(System.currentTimeMillis());
        card.setSelectedMediaSha1s(sha1s, "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(
                new MediaFeatureItem(0, sha1s.get(0), null, null, null, "image/jpeg", 0)));
        GalleryEntityManager.getInstance().insert(card);
        return card;
    }

    /** The page opened on the card as the story list opens it, with its grid filled. */
    private static StoryDetailActivity open(Card card, int photos) throws Exception {
        // Launching through the router and taking the recorded intent checks that the router
        // targets this activity, and passes the page the extras it reads.
        StoryRouterUtil.launchDetailPage(RuntimeEnvironment.getApplication(), card.getRowId());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the page's fragment and
        // its loading are under way before the loop below.
        StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.grid);
        // Runs up to 500 rounds. Each round idles the main looper, forces a measure and layout
        // because Robolectric draws no frames, and sleeps 10 ms for background loading. The loop
        // stops once both the adapter count and the laid-out child count equal photos, for example
        // 2 and 2.
        for (int i = 0; i < 500 && (grid.getAdapter().getItemCount() != photos || grid.getChildCount() != photos); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 720, 1280);
            Thread.sleep(10);
        }
        // Only the adapter count is asserted, so the child count may still differ if the loop ran
        // out.
        assertEquals(photos, grid.getAdapter().getItemCount());
        return activity;
    }

    @Test
    public void showsTheCardAndATapOpensThePhotoPage() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        StoryDetailActivity activity = open(addCard(first, second), 2);

        RecyclerView grid = activity.findViewById(R.id.grid);
        assertEquals("Weekend", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("June 2024", ((TextView) activity.findViewById(R.id.description)).getText().toString());

        // Child 1 is the second cell, the older photo under the newest-first order, so the photo
        // page is expected to open at position 1.
        tap(grid, grid.getChildAt(1));
        // The click's result is posted to the main looper; idling lets it start the activity
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent photoPage = shadowOf(activity).getNextStartedActivity();
        assertNotNull(photoPage);
        assertEquals(InternalPhotoPageActivity.class.getName(), photoPage.getComponent().getClassName());
        assertEquals(1, photoPage.getIntExtra(PhotoPageIntent.EXTRA_PHOTO_INIT_POSITION, -1));
        // The photo page is handed the card's two photos as its query.
        assertEquals(GalleryContract.Media.URI.toString(), photoPage.getStringExtra(PhotoPageIntent.EXTRA_PHOTO_URI));
        String[] args = photoPage.getStringArrayExtra(PhotoPageIntent.EXTRA_PHOTO_SELECTION_ARGS);
        assertEquals(1, args.length);
        // The one selection argument is a comma-joined list, and its two parts match the card's
        // two photos.
        assertEquals(2, args[0].split(",").length);
    }

    @Test
    public void removedPhotosLeaveTheStoryAndRemovingTheLastClosesThePage() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        Card card = addCard(first, second);
        StoryDetailActivity activity = open(card, 2);
        RecyclerView grid = activity.findViewById(R.id.grid);
        StoryDetailAdapter adapter = (StoryDetailAdapter) grid.getAdapter();
        // Taking the view model from the page fragment's store yields the instance the page itself
        // uses, not a new one.
        StoryDetailViewModel viewModel = new ViewModelProvider(activity.getSupportFragmentManager()
                .findFragmentByTag("StoryDetailFragment")).get(StoryDetailViewModel.class);

        // The newest photo comes first; a long press on it and the choice mode's Remove keep the other one, in the
        // stored card too.
        hold(grid, grid.getChildAt(0));
        // Idling lets the choice mode start and its context bar inflate before its menu is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The choice mode's actions live in the ActionMenuView inside the context bar, found by
        // walking its views.
        ActionMenuView actions = ViewTestSupport.find(
                activity.findViewById(androidx.appcompat.R.id.action_context_bar), v -> v instanceof ActionMenuView);
        // Remove asks for confirmation first; its dialog's positive button is pressed once the
        // looper has shown it.
        assertTrue(actions.getMenu().performIdentifierAction(R.id.action_remove, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal completes asynchronously, so the loop waits up to 500 rounds of idle plus a
        // 10 ms sleep for the adapter to shrink to one item.
        for (int i = 0; i < 500 && adapter.getItemCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, adapter.getItemCount());
        assertEquals(first.getPath(), adapter.getItem(0).getFilePath());
        // Reading the card back from the entity manager checks that the removal reached the stored
        // card, not only the grid.
        Card stored = GalleryEntityManager.getInstance().find(Card.class, card.getRowId());
        assertEquals(Collections.singletonList(sha1(first)), stored.getSelectedMediaSha1s());
        assertFalse(activity.isFinishing());

        // Removing the last photo by its item id directly through the view model, without the
        // dialog, is expected to finish the page once the card has no photos left.
        viewModel.removeImageFromCard(new long[]{adapter.getItemId(0)});
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    /** The options menu that the page's bar shows. */
    private static Menu barMenu(StoryDetailActivity activity) {
        // Idling first lets a pending menu invalidation rebuild the toolbar menu, so item
        // visibility reflects the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** The page's dialog with this tag, once its bar's menu item has shown it. */
    private static AlertDialog menuDialog(StoryDetailActivity activity, int itemId, String tag) {
        // The dialogs are child fragments of the page fragment, so they are looked up by tag in
        // its child fragment manager, after the menu item has been performed and the looper idled.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("StoryDetailFragment");
        assertTrue(barMenu(activity).performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void theRenameMenuRenamesTheStoryAndTheDeleteMenuDeletesItAndClosesThePage() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        Card card = addCard(first);
        StoryDetailActivity activity = open(card, 1);

        // The rename dialog opens prefilled with the card's current title.
        AlertDialog rename = menuDialog(activity, R.id.menu_rename, "StoryAlbumRenameDialog");
        EditText name = findEditText(rename.getWindow().getDecorView());
        assertEquals("Weekend", name.getText().toString());
        name.setText("Beach days");
        // The new title reaches the header asynchronously, so the loop waits until the header
        // shows it.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView title = activity.findViewById(R.id.title);
        for (int i = 0; i < 500 && !"Beach days".contentEquals(title.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Beach days", title.getText().toString());
        // The stored card's title must change too, not just the header.
        assertEquals("Beach days", GalleryEntityManager.getInstance().find(Card.class, card.getRowId()).getTitle());

        // Delete asks through the dialog tagged ConfirmDialog; confirming is expected to finish
        // the page.
        menuDialog(activity, R.id.menu_delete, "ConfirmDialog").getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // A card that never reached the cloud is deleted outright.
        assertNull(GalleryEntityManager.getInstance().find(Card.class, card.getRowId()));
    }

    @Test
    public void theBarsMenuPinsTheStoryAndThenOffersUnpin() throws Exception {
        // A new card is expected to show rename and delete, and no unpin item because it is not
        // pinned.
        Card card = addCard(DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg",
                "2024:06:10 09:00:00"));
        StoryDetailActivity activity = open(card, 1);
        Menu menu = barMenu(activity);
        assertTrue(menu.findItem(R.id.menu_rename).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());
        assertFalse(menu.findItem(R.id.menu_unpin).isVisible());

        // Pinning completes asynchronously; idleUntil waits until the rebuilt menu shows unpin.
        assertTrue(menu.performIdentifierAction(R.id.menu_pin, 0));
        ViewTestSupport.idleUntil(() -> barMenu(activity).findItem(R.id.menu_unpin).isVisible());
        // The pin is checked through PinnedOperationManager with 10 and the card's row id as a
        // string key.
        assertTrue(PinnedOperationManager.Companion.isAlbumPinned(10, String.valueOf(card.getRowId())));
        // Pin and unpin are never shown together: once unpin appears, pin is hidden.
        assertFalse(barMenu(activity).findItem(R.id.menu_pin).isVisible());
    }

    /**
     * Returns the first EditText found under the view; the rename dialog has one field.
     */
    private static EditText findEditText(View view) {
        return ViewTestSupport.find(view, v -> v instanceof EditText);
    }
}
