/*
 * Opens AlbumDetailActivity through open, which finds an album by name, builds its detail
 * arguments and idles the main looper. Each test then drives a menu item by calling
 * onOptionsItemSelected with a RoboMenuItem and answers the dialog that follows through
 * ShadowDialog. Outcomes are read from the album repository model (the hidden list and the album
 * list flowable), the action bar title, the latest toast or the dialog text. Albums come either
 * from a scanned photo, whose folder becomes the album, or from CloudUtils.create. The database is
 * reset before and after each test.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.AlbumDetailActivity;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.hiddenalbum.usecase.QueryHiddenList;
import com.miui.gallery.ui.album.hiddenalbum.viewbean.HiddenAlbumItemViewBean;
import com.miui.gallery.util.GalleryIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.subscribers.TestSubscriber;

/**
 * The album page's menu: hiding an album through its dialog; a refused rename; a delete that the albums page
 * follows, whose question counts the album's photos; a system album offers no rename, hide or delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailMenuTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private static AlbumDetailActivity open(String albumName) {
        // queryAlbumIdByAlbumName finds the album's id from its name, and queryAlbumForPinned
        // loads the Album for that id, passed as a string.
        Album album = AlbumDataHelper.queryAlbumForPinned(RuntimeEnvironment.getApplication(), String.valueOf(
                AlbumDataHelper.queryAlbumIdByAlbumName(RuntimeEnvironment.getApplication(), albumName)));
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL);
        // The same detail arguments the app builds when jumping to an album page.
        intent.putExtras(com.miui.gallery.util.FragmentJumpUtil.createAlbumDetailArguments(
                RuntimeEnvironment.getApplication(), album, 0, false));
        AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        // Idles so the page's queued loading runs before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void hidingAnAlbumThroughItsDialogMovesItToTheHiddenAlbumsAndClosesThePage() throws Exception {
        // Scanning into Pictures/Trip gives the album named Trip that open looks up.
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2023:01:02 03:04:05");
        AlbumDetailActivity activity = open("Trip");

        // Returns true when the item is handled; here it shows the hide confirmation.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.hide_album)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed hide finishes the page, so the wait ends once isFinishing is true.
        ViewTestSupport.idleUntil(activity::isFinishing);

        // blockingFirst takes the first emission of the hidden-albums use case, run with a null
        // parameter.
        List<HiddenAlbumItemViewBean> hidden = new QueryHiddenList(ModelManager.getInstance()
                .getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)).buildUseCaseFlowable(null).blockingFirst();
        assertEquals(1, hidden.size());
        assertEquals("Trip", hidden.get(0).getTitle());
    }

    @Test
    public void theCameraAlbumOffersNoRenameHideOrDelete() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        AlbumDetailActivity activity = open("Camera");

        // RoboMenu keeps the inflated items so their visibility can be read afterwards.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // Prepare runs after create, as the framework calls them, so the check sees the items'
        // final visibility.
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.edit_album_name).isVisible());
        assertFalse(menu.findItem(R.id.hide_album).isVisible());
        assertFalse(menu.findItem(R.id.delete_album).isVisible());
    }

    /** A name that another album has is refused ("already exists"): the page keeps its title. */
    @Test
    public void aRefusedRenameKeepsThePageTitle() throws Exception {
        // Two empty albums; renaming Trip to the already taken Beach is the conflict.
        CloudUtils.create(RuntimeEnvironment.getApplication(), "Trip");
        CloudUtils.create(RuntimeEnvironment.getApplication(), "Beach");
        AlbumDetailActivity activity = open("Trip");

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.edit_album_name)));
        // Lets the rename dialog appear before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.album_name)).setText("Beach");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected toast is built from the app's own string resource with the name filled in,
        // so the test does not hard-code the wording.
        String refused = activity.getString(R.string.album_already_exists_msg, "Beach");
        ViewTestSupport.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        // Checked after the refusal toast has shown: the title still reads Trip.
        assertEquals("Trip", activity.getSupportActionBar().getTitle().toString());
    }

    /** An album deleted from its page ("Album deleted") leaves the albums page's list. */
    @Test
    public void anAlbumDeletedFromItsPageLeavesTheAlbumsList() throws Exception {
        CloudUtils.create(RuntimeEnvironment.getApplication(), "Trip");
        // Subscribes to the album tab's query, mapped to album names. TestSubscriber keeps every
        // emitted list so later emissions can be checked.
        TestSubscriber<List<String>> albums = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)
                .queryAlbums(AlbumConstants.QueryScene.getIncomingFlagOrJoinCardLicense(
                        AlbumConstants.QueryScene.SCENE_ALBUM_TAB))
                .map(page -> page.getResult().stream().map(Album::getAlbumName).collect(Collectors.toList()))
                .test();
        // Waits for the first list, which must already hold Trip before the delete.
        ViewTestSupport.idleUntil(() -> albums.valueCount() > 0);
        assertTrue(albums.values().toString(), albums.values().get(0).contains("Trip"));
        AlbumDetailActivity activity = open("Trip");

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete_album)));
        // The delete question appears asynchronously, so the wait is for an AlertDialog to become
        // the latest dialog.
        ViewTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewTestSupport.idleUntil(activity::isFinishing);

        // The query emits again after the delete. Only the latest list is checked, until Trip is
        // gone from it.
        ViewTestSupport.idleUntil(() -> !albums.values().get(albums.valueCount() - 1).contains("Trip"));
        // Disposing ends the subscription so it does not outlive the test.
        albums.dispose();
    }

    /** The delete's question reads whole for an empty album and counts the photos of one with photos. */
    @Test
    public void theDeleteQuestionCountsTheAlbumsPhotos() throws Exception {
        CloudUtils.create(RuntimeEnvironment.getApplication(), "Trip");
        // Trip has no photos, so its question carries no count.
        assertEquals("Delete album and contents?", deleteQuestion("Trip"));
        // A photo scanned into DCIM/Beach creates a Beach album holding one photo, so its question
        // ends with the count "1 photo".
        DataLayerTestSupport.scanPhoto("DCIM/Beach", "IMG_1.jpg", "2024:05:01 10:00:00");
        assertEquals("Delete album and contents? 1 photo", deleteQuestion("Beach"));
    }

    /** The question of the delete that the album's page asks. */
    private static String deleteQuestion(String albumName) throws InterruptedException {
        // The previous latest dialog is kept so the wait below can tell a new dialog from a
        // leftover. On the second call the first call's dialog would otherwise match at once.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(open(albumName).onOptionsItemSelected(new RoboMenuItem(R.id.delete_album)));
        ViewTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // android.R.id.message is the standard message view of an AlertDialog; trim drops
        // surrounding whitespace.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString().trim();
    }
}
