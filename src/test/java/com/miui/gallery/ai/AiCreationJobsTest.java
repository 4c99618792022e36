package com.miui.gallery.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.ai.activity.AiCreationRecordActivity;
import com.miui.gallery.ai.activity.AiImageManagerActivity;
import com.miui.gallery.ai.activity.AiThemePickActivity;
import com.miui.gallery.ai.bean.CreationRecord;
import com.miui.gallery.ai.bean.PersonImage;
import com.miui.gallery.ai.data.ImageCloudDataSource;
import com.miui.gallery.ai.standin.AiCreationServer;
import com.miui.gallery.ai.utils.AiImageDBHelper;
import com.miui.gallery.ai.utils.IntentUtils;
import com.miui.gallery.ai.viewmodel.AiImage;
import com.miui.gallery.ai.viewmodel.AiImageProgressViewModel;
import com.miui.gallery.ai.viewmodel.AiThemeViewModel;
import com.miui.gallery.ai.viewmodel.ThemeSquareItem;
import com.miui.gallery.dao.GalleryEntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The jobs on a made AI image, through its pages and the creation server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AiCreationJobsTest {
    private AiCreationServer mServer;
    private PersonImage mImage;
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        mServer = AiImageCreationTest.grantedServer();
        mImage = AiImageCreationTest.makeAiImage(new AiImageProgressViewModel());
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.denyAccess();
    }

    @Test
    public void aCreationOnAThemeIsShownInTheRecords() throws Exception {
        mServer.addTheme("Travel", "theme-sea", "A walk by the sea");
        AiImage image = new ImageCloudDataSource().queryImages().stream()
                .filter(model -> model.getAiImageToken().equals(mImage.getImageToken())).findFirst().get();
        AiThemeViewModel themes = new AiThemeViewModel(mHost.getApplication());
        themes.updateList(image.getAiImageToken());
        ViewTestSupport.idleUntil(() -> themes.getThemeSqure().getValue() != null);
        ThemeSquareItem travel = themes.getThemeSqure().getValue().get(0);

        IntentUtils.Companion.jumpToThemePickPage(mHost, image, travel);
        Activity pick = Robolectric.buildActivity(AiThemePickActivity.class, nextStarted()).setup().get();
        ViewTestSupport.idleUntil(() -> ((RecyclerView) pick.findViewById(R.id.theme_container)).getAdapter() != null);
        pick.findViewById(R.id.create).performClick();
        ViewTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewTestSupport.idleUntil(() -> !records().isEmpty());

        IntentUtils.Companion.jumpToCreationRecordPage(mHost, "test");
        Activity page = Robolectric.buildActivity(AiCreationRecordActivity.class, nextStarted()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerViewList);
        // The records page asks the server for the creation; once it is ready its pictures are kept with the record.
        ViewTestSupport.idleUntil(() -> records().get(0).getStatus() == 1 && list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.person_title) != null);
        View row = list.getChildAt(0);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.person_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.person_subtitle)).getText().toString().contains("Travel"));
    }

    @Test
    public void theImageManagerDeletesTheImage() throws Exception {
        IntentUtils.Companion.jumpToImageManagerPage(mHost, mImage.getImageToken());
        Activity manager = Robolectric.buildActivity(AiImageManagerActivity.class, nextStarted()).setup().get();
        RecyclerView grid = manager.findViewById(R.id.grid);
        ViewTestSupport.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.delete_image) != null);
        grid.getChildAt(0).findViewById(R.id.delete_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ViewTestSupport.idleUntil(manager::isFinishing);
        assertFalse(mServer.hasTrain(mImage.getImageToken()));
        assertTrue(AiImageDBHelper.INSTANCE.queryPeopleImageList().stream()
                .noneMatch(image -> image.getImageToken().equals(mImage.getImageToken())));
    }

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mHost).getNextStartedActivity();
    }

    private List<CreationRecord> records() {
        List<CreationRecord> records = GalleryEntityManager.getInstance().query(CreationRecord.class, "image_token = ?",
                new String[] {mImage.getImageToken()}, null, null);
        return records == null ? new ArrayList<>() : records;
    }
}
