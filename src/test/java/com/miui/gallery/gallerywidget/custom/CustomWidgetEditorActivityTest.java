/*
 * Launches CustomWidgetEditorActivity as the maml editor would, with picked photos and their sha
 * ids passed in the intent. It then drives the photo strip, picker, depth switch and save through
 * real views and Robolectric shadows. Each step waits on the adapter count, the view model's
 * LiveData or plugin state, because loading and saving run off the main thread. Results are read
 * back from the custom widget row found by MAML_ID, the recorded broadcasts, and the latest toast.
 * The database and entity manager are reset around each test, and background work is drained
 * before tearDown resets them.
 */
package com.miui.gallery.gallerywidget.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;
import com.miui.gallery.gallerywidget.common.WidgetType;
import com.miui.gallery.gallerywidget.custom.ui.CustomImageEditorFragment;
import com.miui.gallery.gallerywidget.custom.ui.CustomWidgetEditorActivity;
import com.miui.gallery.gallerywidget.custom.viewmodel.CustomImageEditorViewModel;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager;
import com.miui.gallery.gallerywidget.segment.WidgetSegmentDBManager;
import com.miui.gallery.gallerywidget.segment.WidgetSegmentEntity;
import com.miui.gallery.gallerywidget.ui.editor.WidgetEditorPlugin;
import com.miui.gallery.gallerywidget.ui.editor.adapter.WidgetEditorPhotoAdapter;
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity;
import com.miui.gallery.gallerywidget.ui.obsoletes.EditorView;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's widget editor opens the custom photo widget's editor with the photos picked for it: the
 * photos are reordered by a drag, one is deleted, one is added from the picker, and the save keeps them in the
 * widget's row and tells the widget to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWidgetEditorActivityTest {
    /**
     * Passed as the localId extra; the saved row and the refresh broadcast are both looked up by
     * it.
     */
    private static final String MAML_ID = "maml_7";

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        // Draining the work thread first keeps a save still running from writing into the database
        // that is about to be reset.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void editedPhotosAreSavedInTheWidgetsRowAndTheWidgetRefreshes() throws Exception {
        // Only a, b and c are passed at launch. d is scanned now so the picker result can hand it
        // back later.
        File a = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_A.jpg", "2024:06:01 10:00:00");
        File b = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_B.jpg", "2024:06:02 10:00:00");
        File c = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_C.jpg", "2024:06:03 10:00:00");
        File d = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_D.jpg", "2024:06:04 10:00:00");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), CustomWidgetEditorActivity.class)
                .putExtra("localId", MAML_ID)
                .putExtra("widgetType", WidgetType.CUSTOM)
                .putExtra("is_from_maml_editor", true)
                .putExtra("gallery_app_widget_size", IWidgetProviderConfig.WidgetSize.SIZE_2_2)
                .putStringArrayListExtra("pick_sha1", new ArrayList<>(List.of("1", "2", "3")))
                .putParcelableArrayListExtra("pick-result-data", uris(a, b, c));
        // setup() takes the activity through create, start and resume, so its fragment and views
        // exist when the test looks them up.
        CustomWidgetEditorActivity activity = Robolectric.buildActivity(CustomWidgetEditorActivity.class, launch)
                .setup().get();
        RecyclerView strip = activity.findViewById(R.id.rv_widget_editor_photo);
        WidgetEditorPhotoAdapter adapter = (WidgetEditorPhotoAdapter) strip.getAdapter();
        // The photos load in the background, so the strip is read only after all three entries
        // have arrived.
        ViewTestSupport.idleUntil(() -> adapter.getItemCount() == 3);

        // A drag takes the first photo to the end; the delete button of the new first photo (b) removes it.
        strip.measure(0, 0);
        // Without a layout the RecyclerView has no bound holders, and holder() would find none. A
        // 1000 by 200 frame gives room for every item.
        strip.layout(0, 0, 1000, 200);
        // The move from 0 to 2 turns a, b, c into b, c, a. After the delete on the next line
        // removes b, c and a are left.
        assertTrue(adapter.getCallBack().onMove(strip, holder(strip, 0), holder(strip, 2)));
        holder(strip, 0).itemView.findViewById(R.id.iv_delete).performClick();
        // The deletion lands asynchronously, so the test waits until two entries remain.
        ViewTestSupport.idleUntil(() -> adapter.getItemCount() == 2);

        // The picker adds a photo: it hands back the kept photos and the new one.
        activity.findViewById(R.id.iv_widget_editor_add_photo).performClick();
        // The add button starts the picker for a result. Its intent carries the sha ids of the
        // kept photos in strip order, which confirms the drag and the delete.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(List.of("3", "1"), pick.getStringArrayListExtra("pick_sha1"));
        // The result lists the kept photos again followed by d, with ids matching the uris
        // position by position.
        Intent picked = new Intent()
                .putStringArrayListExtra("pick_sha1", new ArrayList<>(List.of("3", "1", "4")))
                .putParcelableArrayListExtra("pick-result-data", uris(c, a, d));
        // Delivering the result to the activity feeds the new selection back in, and the strip
        // should grow to three.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        ViewTestSupport.idleUntil(() -> adapter.getItemCount() == 3);

        activity.findViewById(R.id.btn_widget_editor_save).performClick();
        // The save finishes the activity once it is done, so isFinishing marks the point at which
        // the row can be read.
        ViewTestSupport.idleUntil(activity::isFinishing);

        CustomWidgetDBEntity row = CustomWidgetDBManager.getInstance().findWidgetEntityByMamlId(MAML_ID);
        assertNotNull(row);
        // Paths and ids follow the edited order c, a, d, not the launch order.
        assertEquals(List.of(c.getPath(), a.getPath(), d.getPath()), GalleryWidgetUtils.getDataList(row.getPicPathList()));
        assertEquals(List.of("3", "1", "4"), GalleryWidgetUtils.getDataList(row.getPicIDList()));
        // The first recorded broadcast with the refresh action is expected to name this widget
        // alone.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.miui.gallery.maml.refresh".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(refresh);
        assertEquals(MAML_ID, refresh.getStringExtra("widgetIds"));
    }

    /**
     * Depth on: a photo whose subject was found is marked as supporting depth; one where none was found is marked
     * unsupported and the toast says so.
     */
    @Test
    public void depthMarksPhotosWithAndWithoutASubject() throws Exception {
        File a = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_A.jpg", "2024:06:01 10:00:00");
        File b = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_B.jpg", "2024:06:02 10:00:00");
        // A 16 by 12 fully transparent PNG, written with the JVM's ImageIO, serves as the stored
        // subject mask for photo a.
        File mask = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mask_a.png");
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_ARGB), "png", mask);
        WidgetSegmentDBManager.getInstance().add(new WidgetSegmentEntity.Builder().setSourceFilePath(a.getPath())
                .setSourceFileSha1("sha_a").setSegmentFilePath(mask.getPath())
                .setSegmentRectArray(new float[]{0, 0, 16, 12}).build());
        // Photo b has a segment row but no mask file and an all-zero rect, so it counts as a photo
        // where no subject was found.
        WidgetSegmentDBManager.getInstance().add(new WidgetSegmentEntity.Builder().setSourceFilePath(b.getPath())
                .setSourceFileSha1("sha_b").setSegmentRectArray(new float[]{0, 0, 0, 0}).build());
        CustomWidgetEditorActivity activity = open(a, b);
        CustomImageEditorFragment fragment = (CustomImageEditorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CustomWidgetEditorFragment");
        // The view model is taken from the fragment itself, so the entities read next are the ones
        // the editor works on.
        CustomImageEditorViewModel viewModel = fragment.getMViewModel();
        ImageEntity first = viewModel.getImageEntityDataList().getValue().get(0);
        ImageEntity second = viewModel.getImageEntityDataList().getValue().get(1);

        // The switch is tapped once the first photo has loaded, as the switch is disabled while a photo loads.
        ViewTestSupport.idleUntil(() -> fragment.mWidgetEditorPlugin.getImage() != null);
        // This taps the depth switch while photo a is the current photo.
        activity.findViewById(R.id.sb_widget_editor_dof).performClick();
        // Its subject is shown as the depth layer before the next photo is picked, so the only toast to come is that photo's.
        ViewTestSupport.idleUntil(() -> fragment.mWidgetEditorPlugin.mDofBitmap != null);
        // Once a's mask is shown as the depth bitmap, a is expected to be marked as supporting
        // depth.
        assertTrue(first.getEditParam().isPhotoSupportDof());

        RecyclerView strip = activity.findViewById(R.id.rv_widget_editor_photo);
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        // Tapping the second holder switches the editor to b. The wait ends only when b is current
        // and a toast has been shown.
        holder(strip, 1).itemView.performClick();
        ViewTestSupport.idleUntil(() -> viewModel.getCurrentImageData().getValue() == second
                && ShadowToast.getLatestToast() != null);
        assertFalse(second.getEditParam().isPhotoSupportDof());
        // The toast text must be the not-supported tip, which confirms that b's empty segment
        // caused it.
        assertEquals(activity.getString(R.string.widget_editor_pic_segment_not_support_tip), ShadowToast.getTextOfLatestToast());
    }

    /** The preview shows the picked photo with the widget's whole crop frame over it. */
    @Test
    public void thePreviewHoldsTheWholeCropFrameOverThePhoto() throws Exception {
        File a = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_A.jpg", "2024:06:01 10:00:00");
        CustomWidgetEditorActivity activity = open(a);
        WidgetEditorPlugin plugin = ((CustomImageEditorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CustomWidgetEditorFragment")).mWidgetEditorPlugin;
        // Both the image and a non-empty crop rect are needed, since the crop is measured only
        // once the photo is placed.
        ViewTestSupport.idleUntil(() -> plugin.getImage() != null && !plugin.getCropAreaRectF().isEmpty());
        EditorView preview = activity.findViewById(R.id.widget_editor_view);
        RectF frame = plugin.getCropAreaRectF();
        // The crop frame must lie wholly inside the preview's own 0-to-size bounds; an edge on the
        // boundary still counts as contained.
        assertTrue(frame + " is outside the preview",
                new RectF(0, 0, preview.getWidth(), preview.getHeight()).contains(frame));
    }

    /**
     * The sha ids are simply "1" to n in photo order. Unlike the first test, no widget size extra
     * is passed. It returns only once every photo has reached the strip's adapter.
     */
    private static CustomWidgetEditorActivity open(File... photos) throws InterruptedException {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 1; i <= photos.length; i++) {
            ids.add(String.valueOf(i));
        }
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), CustomWidgetEditorActivity.class)
                .putExtra("localId", MAML_ID)
                .putExtra("widgetType", WidgetType.CUSTOM)
                .putExtra("is_from_maml_editor", true)
                .putStringArrayListExtra("pick_sha1", ids)
                .putParcelableArrayListExtra("pick-result-data", uris(photos));
        CustomWidgetEditorActivity activity = Robolectric.buildActivity(CustomWidgetEditorActivity.class, launch)
                .setup().get();
        RecyclerView strip = activity.findViewById(R.id.rv_widget_editor_photo);
        ViewTestSupport.idleUntil(() -> strip.getAdapter().getItemCount() == photos.length);
        return activity;
    }

    /**
     * Each uri holds the file path as its path with no scheme, the same form the row's picture
     * paths are compared against.
     */
    private static ArrayList<Uri> uris(File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.parse(file.getPath()));
        }
        return uris;
    }

    /**
     * findViewHolderForAdapterPosition returns null when the position is not laid out. This assert
     * turns that case into a failure message naming the position.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView strip, int position) {
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        assertNotNull("no holder at " + position, holder);
        return holder;
    }
}
