/*
 * Drives the produce-creation sheet both end to end and through its static checks, against a fake
 * media editor package whose gallery API version is set per test. One test scans a real photo,
 * opens the sheet through the operations helper, taps the Macaron row, and follows the intent
 * through the Macaron activity to the editor. The others feed checked items straight to the sheet
 * or its static filters. They cover the paste-edit-points row, the per-creation media limits, and
 * the composite-video filter. The shared paste-points cache is reset before and after each test so
 * that state set by one cannot leak into another.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.activity.MacaronsActivity;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.creation.CreationModel;
import com.miui.gallery.util.creation.CreationModelAndTitle;
import com.miui.mediaeditor.api.FunctionModel;
import com.miui.mediaeditor.api.ReEditorFunctionCache;
import com.miui.mediaeditor.api.ReEditorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The creation sheet of checked media (a list's "produce" action): the creations that fit the media, a chosen one
 * opening with them (Macaron hands them to the media editor's cut-out page), the pasting of cached edit points, and
 * the checks that keep a creation from media it can't take.
 */
@RunWith(RobolectricTestRunner.class)
public class ProduceCreationSheetTest {
    /**
     * The Robolectric application; its package manager and content resolver are the ones the sheet
     * code sees.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mContext = RuntimeEnvironment.getApplication();
        // The re-editor cache is a process-wide singleton; clearing its points flag here keeps a
        // paste row offered in one test from showing up in the next.
        ReEditorFunctionCache.INSTANCE.updatePointsStatus(false);
    }

    @After
    public void tearDown() throws Exception {
        ReEditorFunctionCache.INSTANCE.updatePointsStatus(false);
        DataLayerTestSupport.resetDatabase();
    }

    /** The media editor app, installed with the gallery API version that it offers. */
    private void installMediaEditor(int apiForGallery) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.miui.mediaeditor";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.miui.mediaeditor.api_for_gallery", apiForGallery);
        // Tests call this again mid-run with another number to change the version the sheet sees.
        shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    /**
     * Looks up the gallery's row for a scanned file by its local path and returns its _id. The
     * assertion fails the test if the scan left no row; try-with-resources closes the cursor on
     * both paths.
     */
    private long mediaId(File file) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                "localFile = ?", new String[]{file.getPath()}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /**
     * Builds a checked item with only id, MIME type and special flags set; the flags may be null,
     * which the composite-video test uses.
     */
    private static CheckableAdapter.CheckedItem item(long id, String mimeType, String specialFlags) {
        return new CheckableAdapter.CheckedItem.Builder().setId(id).setMimeType(mimeType)
                .setSpecialFlags(specialFlags).build();
    }

    /**
     * Keeps the sheet's order, so index 0 is the first row offered.
     */
    private static List<Integer> creationIds(List<CreationModelAndTitle> rows) {
        List<Integer> ids = new ArrayList<>();
        for (CreationModelAndTitle row : rows) {
            ids.add(row.getCreationModel().creationId);
        }
        return ids;
    }

    @Test
    public void theSheetOffersTheCreationsOfACheckedPhotoAndMacaronHandsItToTheMediaEditor() throws Exception {
        installMediaEditor(16);
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2021:03:04 05:06:07");
        long id = mediaId(photo);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<long[]> completed = new ArrayList<>();

        // The callback records the ids handed back when a creation is chosen; idling the main
        // looper lets the sheet post and show itself.
        MediaAndAlbumOperations.doProduceCreation(activity, completed::add, new long[]{id});
        shadowOf(Looper.getMainLooper()).idle();

        // Measuring and laying out the decor view by hand at 600 by 2000 makes the list create and
        // bind its rows, which the view-holder lookup below relies on.
        View content = activity.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 600, 2000);
        RecyclerView list = content.findViewById(R.id.creation_dialog_recycler_view);
        assertTrue(list.isShown());
        // the media editor's one-photo creations with the one-photo Macaron, which comes before the several-photo PDF
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        // The id list is the failure message, so a wrong order or a missing row shows the whole
        // list.
        assertTrue(ids.toString(), ids.contains(4L) && ids.contains(9L) && ids.indexOf(4L) < ids.indexOf(9L));

        // Scrolling and then laying out again makes sure the Macaron row has a bound holder before
        // it is clicked.
        list.scrollToPosition(ids.indexOf(4L));
        content.layout(0, 0, 600, 2000);
        list.findViewHolderForAdapterPosition(ids.indexOf(4L)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MacaronsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(GalleryContract.Media.URI, id), started.getClipData().getItemAt(0).getUri());
        // Choosing a creation reports the checked ids exactly once and dismisses the sheet.
        assertEquals(1, completed.size());
        assertArrayEquals(new long[]{id}, completed.get(0));
        assertFalse(list.isShown());

        // Macaron hands the photo on to the media editor's cut-out page
        MacaronsActivity macarons = Robolectric.buildActivity(MacaronsActivity.class, started).setup().get();
        Intent handed = shadowOf(macarons).getNextStartedActivity();
        assertEquals(new ComponentName("com.miui.mediaeditor", "com.miui.mediaeditor.MagicMattingActivity"),
                handed.getComponent());
        assertEquals(started.getClipData().getItemAt(0).getUri(), handed.getClipData().getItemAt(0).getUri());
        assertTrue(macarons.isFinishing());
    }

    @Test
    public void pastingEditPointsIsOfferedWhileTheEditorCachedThemAndForReEditableMediaOnly() {
        // Version 10 is enough for the paste row to appear in this test.
        installMediaEditor(10);
        List<CheckableAdapter.CheckedItem> photo = List.of(item(1, "image/jpeg", null));
        ProduceCreationDialogWithMediaEditorConfig sheet = new ProduceCreationDialogWithMediaEditorConfig();

        // the editor came back from copying with a paste cache
        Intent copied = new Intent().putExtra("have_paste_cache", true);
        // A successful result carrying the paste-cache extra marks the points as cached; the first
        // row is then creation 11, the paste action. The (int) cast picks assertEquals(long,
        // long), since an int against an Integer would match two overloads.
        ReEditorUtils.INSTANCE.checkReEditorStack(30, Activity.RESULT_OK, copied);
        sheet.setCheckedItems(photo);
        assertEquals(11, (int) creationIds(sheet.mMultiCreationModelAndTitles).get(0));

        // a video and a photo coming back from the cloud's trash can't be re-edited
        sheet.setCheckedItems(List.of(item(2, "video/mp4", null),
                new CheckableAdapter.CheckedItem.Builder().setId(3).setMimeType("image/png").setServerStatus("recovery").build()));
        assertFalse(creationIds(sheet.mMultiCreationModelAndTitles).contains(11));
        // pasting takes only the re-editable ones of a mixed choice
        List<CheckableAdapter.CheckedItem> mixed = List.of(item(4, "video/mp4", null), item(5, "image/heif", null));
        // For a video plus a HEIF photo the filter returns a list holding only the photo.
        assertEquals(List.of(mixed.get(1)),
                ReEditorUtils.INSTANCE.filterReEditItems(mixed, new CreationModel(11, R.string.operation_paste_edit_points, 0)));

        // a paste that the editor cancelled with another error keeps the points; error -1 drops them
        ReEditorUtils.INSTANCE.checkReEditorStack(91, Activity.RESULT_CANCELED, new Intent().putExtra("errorcode", 2));
        sheet.setCheckedItems(photo);
        assertEquals(11, (int) creationIds(sheet.mMultiCreationModelAndTitles).get(0));
        ReEditorUtils.INSTANCE.checkReEditorStack(91, Activity.RESULT_CANCELED, new Intent().putExtra("errorcode", -1));
        sheet.setCheckedItems(photo);
        assertFalse(creationIds(sheet.mMultiCreationModelAndTitles).contains(11));
    }

    @Test
    public void aCreationRefusesMediaItCantTake() {
        // Macaron takes exactly one still image. Two photos, a GIF, or a video are each refused,
        // while a single JPEG passes.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreationModel macaron = new CreationModel(4, R.string.home_menu_macarons, 0);
        assertFalse(ProduceCreationDialogWithMediaEditorConfig.checkCreationCondition(activity, macaron,
                List.of(item(1, "image/jpeg", null), item(2, "image/jpeg", null))));
        assertFalse(ProduceCreationDialogWithMediaEditorConfig.checkCreationCondition(activity, macaron,
                List.of(item(1, "image/gif", null))));
        assertFalse(ProduceCreationDialogWithMediaEditorConfig.checkCreationCondition(activity, macaron,
                List.of(item(1, "video/mp4", null))));
        assertTrue(ProduceCreationDialogWithMediaEditorConfig.checkCreationCondition(activity, macaron,
                List.of(item(1, "image/jpeg", null))));
        List<CheckableAdapter.CheckedItem> many = new ArrayList<>();
        // Fifty-one photos with ids 1 to 51 exceed the PDF limit; the first fifty alone are
        // accepted.
        for (int i = 0; i < 51; i++) {
            many.add(item(i + 1, "image/jpeg", null));
        }
        CreationModel pdf = new CreationModel(9, R.string.operation_pic_to_pdf, 0);
        assertFalse(ProduceCreationDialogWithMediaEditorConfig.checkCreationCondition(activity, pdf, many));
        assertTrue(ProduceCreationDialogWithMediaEditorConfig.checkCreationCondition(activity, pdf, many.subList(0, 50)));
    }

    @Test
    public void compositeVideoNeedsTheEditorsApiAndAVideoFlagOnEveryItem() {
        // The filter is called with this model and the function name "composeVideo"; true means
        // the composite-video row is dropped.
        FunctionModel compose = new FunctionModel("composeVideo", "Compose", null, true, 2, 20);
        List<CheckableAdapter.CheckedItem> plain = List.of(item(1, "video/mp4", "1006"), item(2, "video/mp4", "1006"));
        List<CheckableAdapter.CheckedItem> newer = List.of(item(1, "video/mp4", "1006"), item(2, "video/mp4", "1071"));

        // The editor's version decides the outcome. At 9 even a matching pair is dropped; at 10
        // the pair with one flag is kept. A pair with mixed flags is still dropped at 10 and kept
        // only at 13. A single video, or a pair where one item has no flag, is dropped at 10.
        installMediaEditor(9);
        assertTrue(ProduceCreationDialogWithMediaEditorConfig.isFilterOutCompositeVideo(plain, "composeVideo", compose));
        installMediaEditor(10);
        assertFalse(ProduceCreationDialogWithMediaEditorConfig.isFilterOutCompositeVideo(plain, "composeVideo", compose));
        assertTrue(ProduceCreationDialogWithMediaEditorConfig.isFilterOutCompositeVideo(newer, "composeVideo", compose));
        assertTrue(ProduceCreationDialogWithMediaEditorConfig.isFilterOutCompositeVideo(plain.subList(0, 1), "composeVideo", compose));
        assertTrue(ProduceCreationDialogWithMediaEditorConfig.isFilterOutCompositeVideo(
                List.of(item(1, "video/mp4", "1006"), item(2, "video/mp4", null)), "composeVideo", compose));
        installMediaEditor(13);
        assertFalse(ProduceCreationDialogWithMediaEditorConfig.isFilterOutCompositeVideo(newer, "composeVideo", compose));
    }
}
