/*
 * Runs each AI job against the shared test server, with access granted and one trained AI image
 * for Alice made in setUp. Page tests start a page through an IntentUtils call on a host activity,
 * read the started intent with nextStarted and build the page from it. They then poll with
 * idleUntil until the asynchronous loads have shown up. records() reads this image's creation
 * records from the gallery database. tearDown clears the server's themes and denies access again,
 * because every AI test in the JVM shares the server.
 */
package com.miui.gallery.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.ai.activity.AiCreationRecordActivity;
import com.miui.gallery.ai.adapter.AiCreationRecordAdapter;
import com.miui.gallery.ai.activity.AiImageManagerActivity;
import com.miui.gallery.ai.activity.AiThemePickActivity;
import com.miui.gallery.ai.bean.CreationRecord;
import com.miui.gallery.ai.bean.PersonImage;
import com.miui.gallery.ai.data.ImageCloudDataSource;
import com.miui.gallery.ai.standin.AiCreationServer;
import com.miui.gallery.ai.utils.AiImageDBHelper;
import com.miui.gallery.ai.utils.AiPreWorkUtils;
import com.miui.gallery.ai.utils.RequestUtils;
import com.miui.gallery.ai.utils.IntentUtils;
import com.miui.gallery.ai.viewmodel.AiCreationList;
import com.miui.gallery.ai.viewmodel.AiCreationPreViewViewModel;
import com.miui.gallery.ai.viewmodel.AiCreationResult;
import com.miui.gallery.ai.viewmodel.AiImage;
import com.miui.gallery.ai.viewmodel.AiImageProgressViewModel;
import com.miui.gallery.ai.viewmodel.AiThemeViewModel;
import com.miui.gallery.ai.viewmodel.ThemeSquareItem;
import com.miui.gallery.ai.viewholder.AiPreViewItemViewHolder;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.glide.load.model.TrainSetModel;
import com.miui.gallery.glide.load.model.TrainSetModelLoader;
import com.miui.gallery.share.AsyncResult;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.GsonUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

/**
 * The jobs on a made AI image, through its pages and the creation server's stand-in: a creation on a theme and its
 * record's delete, the image manager's delete, the pre-work records, random prompts, the enhance of a picture and a
 * training photo.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCreationJobsTest {
    /**
     * The shared server from grantedServer, reset in tearDown.
     */
    private AiCreationServer mServer;
    /**
     * The image made in setUp; its token ties records, trains and database rows to this test.
     */
    private PersonImage mImage;
    /**
     * A plain activity that every page jump starts from.
     */
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        // Must come before makeAiImage, whose upload needs the account, the network and granted
        // access.
        mServer = AiImageCreationTest.grantedServer();
        // Returns only after the image's train has succeeded, so tests can use its token at once.
        mImage = AiImageCreationTest.makeAiImage(new AiImageProgressViewModel());
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Without this, themes added here would show up in later tests' theme lists and prompts.
        mServer.clearThemes();
        mServer.denyAccess();
    }

    @Test
    public void aCreationOnAThemeIsShownInTheRecords() throws Exception {
        // With a single theme, the theme square's first item is Travel.
        mServer.addTheme("Travel", "theme-sea", "A walk by the sea");
        // Picks the cloud entry of the setUp image by its token; get() fails the test if no entry
        // matches.
        AiImage image = new ImageCloudDataSource().queryImages().stream()
                .filter(model -> model.getAiImageToken().equals(mImage.getImageToken())).findFirst().get();
        AiThemeViewModel themes = new AiThemeViewModel(mHost.getApplication());
        themes.updateList(image.getAiImageToken());
        // updateList loads asynchronously, and the square stays null until the load arrives.
        ViewTestSupport.idleUntil(() -> themes.getThemeSqure().getValue() != null);
        ThemeSquareItem travel = themes.getThemeSqure().getValue().get(0);

        IntentUtils.Companion.jumpToThemePickPage(mHost, image, travel);
        Activity pick = Robolectric.buildActivity(AiThemePickActivity.class, nextStarted()).setup().get();
        // Waits for the theme list's adapter before clicking Create.
        ViewTestSupport.idleUntil(() -> ((RecyclerView) pick.findViewById(R.id.theme_container)).getAdapter() != null);
        pick.findViewById(R.id.create).performClick();
        // Create asks for confirmation in an AlertDialog, and its positive button starts the
        // creation that stores a record.
        ViewTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // records() turns a null result into an empty list, so this condition can poll before the
        // first record exists.
        ViewTestSupport.idleUntil(() -> !records().isEmpty());

        IntentUtils.Companion.jumpToCreationRecordPage(mHost, "test");
        Activity page = Robolectric.buildActivity(AiCreationRecordActivity.class, nextStarted()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerViewList);
        // The records page asks the server for the creation; once it is ready its pictures are kept with the record.
        ViewTestSupport.idleUntil(() -> records().get(0).getStatus() == 1 && list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.person_title) != null);
        View row = list.getChildAt(0);
        // The row's title is the album name given in makeAiImage, and its subtitle includes the
        // theme's name.
        assertEquals("Alice", ((TextView) row.findViewById(R.id.person_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.person_subtitle)).getText().toString().contains("Travel"));

        // The record's popup holds Delete, which takes the record off the page once confirmed.
        row.findViewById(R.id.action_icon).performClick();
        // The popup is taken from the application shadow as the most recent PopupWindow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String delete = page.getString(R.string.delete);
        // The menu entry is matched by its Delete text, not by an id.
        ViewTestSupport.find(menu.getContentView(), v -> v instanceof TextView
                && delete.contentEquals(((TextView) v).getText())).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes asynchronously, so the adapter's record list is polled until it is
        // empty.
        ViewTestSupport.idleUntil(() -> ((AiCreationRecordAdapter) list.getAdapter()).getRecord().isEmpty());
    }

    @Test
    public void aSlotThatFailedNoLongerOpensItsFormerPicture() {
        // The creation page is inflated only to get one real image slot, image0, for the holder.
        View slot = LayoutInflater.from(mHost).inflate(R.layout.ai_creation_page, null).findViewById(R.id.image0);
        AiPreViewItemViewHolder holder = new AiPreViewItemViewHolder(slot, mHost);
        // A one-element array gives the lambda a flag it can set, since lambdas capture only
        // effectively final locals.
        boolean[] opened = new boolean[1];
        holder.success("a.jpg", () -> {
            opened[0] = true;
            return Unit.INSTANCE;
        });
        // failed() follows success() on the same slot, so the click below must not run the success
        // callback.
        holder.failed(() -> Unit.INSTANCE);
        slot.findViewById(R.id.image).performClick();
        assertFalse(opened[0]);
    }

    @Test
    public void aRecordsPictureAfterAFailedOneOpensItself() throws Exception {
        // Stores a record whose first picture failed and whose second picture succeeded, in that
        // order.
        GalleryEntityManager.getInstance().insert(new CreationRecord("failed-first", mImage.getImageToken(), "A walk by the sea",
                "Travel", 1, GsonUtils.toJson(new AiCreationList(Arrays.asList(
                        new AiCreationResult(0, "a.jpg", false, AiCreationPreViewViewModel.Companion.getSTATE_FAILED()),
                        new AiCreationResult(1, "b.jpg", false, AiCreationPreViewViewModel.Companion.getSTATE_SUCCESS())))),
                "theme-sea", 1));
        IntentUtils.Companion.jumpToCreationRecordPage(mHost, "test");
        Activity page = Robolectric.buildActivity(AiCreationRecordActivity.class, nextStarted()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerViewList);
        ViewTestSupport.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.create_image_1) != null);
        // create_image_1 is the slot of the second picture, the successful one.
        list.getChildAt(0).findViewById(R.id.create_image_1).findViewById(R.id.image_container).performClick();
        // The photo page holds the successful pictures only: the second picture is its first page.
        assertEquals(0, shadowOf(page).getNextStartedActivity().getIntExtra("current_index", -1));
    }

    @Test
    public void theImageManagerDeletesTheImage() throws Exception {
        IntentUtils.Companion.jumpToImageManagerPage(mHost, mImage.getImageToken());
        Activity manager = Robolectric.buildActivity(AiImageManagerActivity.class, nextStarted()).setup().get();
        RecyclerView grid = manager.findViewById(R.id.grid);
        ViewTestSupport.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.delete_image) != null);
        // Confirms the delete; the test then waits for the manager page to finish.
        grid.getChildAt(0).findViewById(R.id.delete_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ViewTestSupport.idleUntil(manager::isFinishing);
        // The delete removes the train on the server as well as the local image row checked next.
        assertFalse(mServer.hasTrain(mImage.getImageToken()));
        assertTrue(AiImageDBHelper.INSTANCE.queryPeopleImageList().stream()
                .noneMatch(image -> image.getImageToken().equals(mImage.getImageToken())));
    }

    @Test
    public void aDoneImagesPreWorkIsKeptAsItsRecords() throws Exception {
        mServer.addTheme("Travel", "theme-sea", "A walk by the sea");
        // Runs the pre-work directly on the setUp image instead of through a page.
        AiPreWorkUtils.INSTANCE.handleNoPreWork(mImage.getImageToken());

        List<CreationRecord> records = records();
        assertEquals(1, records.size());
        // After the pre-work, the stored status must be 95, up from the 5 that makeAiImage waited
        // for.
        assertEquals(95, AiImageDBHelper.INSTANCE.queryByTrainId(mImage.getImageToken()).getStatus());
        // The record's theme info and tag come from the name and prompt of the theme added above.
        assertEquals("Travel", records.get(0).getThemeInfo());
        assertEquals("A walk by the sea", records.get(0).getThemeTag());
        assertTrue(records.get(0).getExtraInfo().contains("imageUrl"));
    }

    @Test
    public void randomPromptsComeFromTheThemes() throws Exception {
        mServer.addTheme("Travel", "theme-sea", "A walk by the sea");
        mServer.addTheme("Travel", "theme-hill", "A hill at dawn");
        // Two themes with different prompts; the result is compared as a set, so the order of the
        // prompts is not checked.
        AsyncResult<List<String>> prompts = RequestUtils.Companion.requestRandomPrompt(mImage.getImageToken());
        // Expects mError 0 before mData is read.
        assertEquals(0, prompts.mError);
        assertEquals(new HashSet<>(Arrays.asList("A walk by the sea", "A hill at dawn")), new HashSet<>(prompts.mData));
    }

    @Test
    public void anEnhancedPictureIsTwiceAsLarge() throws Exception {
        // An 8 by 6 picture of one colour; the enhanced result must be 16 by 12, double on each
        // side.
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        AsyncResult<Bitmap> enhanced = RequestUtils.Companion.requestEnchaneImage(picture, "A walk by the sea", "theme-sea");
        assertEquals(0, enhanced.mError);
        assertEquals(16, enhanced.mData.getWidth());
        assertEquals(12, enhanced.mData.getHeight());
    }

    @Test
    public void aTrainingPhotoIsFetchedByItsHash() throws Exception {
        // Hashes photo1.jpg, the second of the three photos that makeAiImage wrote, to name the
        // training photo.
        String hash = FileUtils.getSha256(new File(mHost.getFilesDir(), "photo1.jpg").getPath());
        TrainSetModel model = new TrainSetModel(mImage.getImageToken(), hash, RequestUtils.Companion.getGetPictureDataInBase64());
        Bitmap[] fetched = new Bitmap[1];
        // fetched[0] is read right after loadData returns, so the callback must have run by then;
        // if it has not, fetched[0] is still null and the width check throws.
        new TrainSetModelLoader.BitmapFetcher(model).loadData(Priority.NORMAL, new DataFetcher.DataCallback<Bitmap>() {
            @Override
            public void onDataReady(Bitmap data) {
                fetched[0] = data;
            }

            @Override
            public void onLoadFailed(Exception e) {
            }
        });
        // 64 by 64 is the size makeAiImage gave each photo.
        assertEquals(64, fetched[0].getWidth());
        assertEquals(64, fetched[0].getHeight());
    }

    /**
     * Idles the main looper first, so a posted activity start has run before the host's next
     * started intent is read.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mHost).getNextStartedActivity();
    }

    /**
     * Selects the records whose image_token matches the setUp image; a null query result becomes
     * an empty list.
     */
    private List<CreationRecord> records() {
        List<CreationRecord> records = GalleryEntityManager.getInstance().query(CreationRecord.class, "image_token = ?",
                new String[] {mImage.getImageToken()}, null, null);
        return records == null ? new ArrayList<>() : records;
    }
}
