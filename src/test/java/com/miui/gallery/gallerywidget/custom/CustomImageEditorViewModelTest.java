/*
 * Builds CustomImageEditorViewModel in its own ViewModelStore and feeds it the picker intent a new
 * widget's editor receives. Each test waits on the view model's LiveData: first for the current
 * image to load, then for the save-finish flag. The rows it wrote are read back through
 * CustomWidgetDBManager. The database is reset before each test, and background work is drained
 * before the next reset.
 */
package com.miui.gallery.gallerywidget.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;
import com.miui.gallery.gallerywidget.custom.viewmodel.CustomImageEditorViewModel;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The custom widget editor's save: the photos the picker handed to the editor of a new home-screen widget are
 * kept in the widget's row, with the picture shown first and its crop.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomImageEditorViewModelTest {
    /**
     * Owning the store lets tearDown clear it, which ends the view model after each test.
     */
    private final ViewModelStore mStore = new ViewModelStore();

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing first ends the view model. Waiting on the work thread before the reset keeps
        // any save still in flight from writing into the fresh database.
        mStore.clear();
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void thePickedPhotosAreSavedInTheWidgetsRow() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:06:01 10:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:06:02 10:00:00");
        // Uri.parse on a bare file path gives a uri with no scheme, whose path is the file path.
        // The row is then expected to hold those exact paths.
        ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.parse(first.getPath()), Uri.parse(second.getPath())));
        Intent intent = new Intent()
                .putExtra("gallery_app_widget_id", 42)
                .putExtra("gallery_app_widget_size", IWidgetProviderConfig.WidgetSize.SIZE_2_2)
                .putStringArrayListExtra("pick_sha1", new ArrayList<>(List.of("sha_1", "sha_2")))
                .putParcelableArrayListExtra("pick-result-data", uris);

        // NewInstanceFactory creates the view model through its no-argument constructor. Building
        // it in mStore ties its lifetime to the store that tearDown clears.
        CustomImageEditorViewModel viewModel = new ViewModelProvider(mStore,
                new ViewModelProvider.NewInstanceFactory()).get(CustomImageEditorViewModel.class);
        viewModel.parseArguments(intent);
        // Saving before the first image has loaded would act on incomplete state, so the test
        // waits until the current image is set.
        ViewTestSupport.idleUntil(() -> viewModel.getCurrentImageData().getValue() != null);
        viewModel.save();
        ViewTestSupport.idleUntil(() -> Boolean.TRUE.equals(viewModel.getSaveFinishFlag().getValue()));

        // 42 is the app widget id passed in the intent. The first picked photo is expected as the
        // shown picture at index 0.
        CustomWidgetDBEntity row = CustomWidgetDBManager.getInstance().findWidgetEntityByAppWidgetId(42);
        assertNotNull(row);
        assertEquals(first.getPath(), row.getPicPath());
        assertEquals(0, row.getCurrentIndex());
        assertEquals(List.of(first.getPath(), second.getPath()), GalleryWidgetUtils.getDataList(row.getPicPathList()));
        assertEquals(List.of("sha_1", "sha_2"), GalleryWidgetUtils.getDataList(row.getPicIDList()));
    }

    @Test
    public void savingAfterTheOnlyPhotoIsDeletedFinishes() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:06:01 10:00:00");
        Intent intent = new Intent()
                .putExtra("gallery_app_widget_id", 42)
                .putExtra("gallery_app_widget_size", IWidgetProviderConfig.WidgetSize.SIZE_2_2)
                .putStringArrayListExtra("pick_sha1", new ArrayList<>(List.of("sha_1")))
                .putParcelableArrayListExtra("pick-result-data", new ArrayList<>(List.of(Uri.parse(photo.getPath()))));

        CustomImageEditorViewModel viewModel = new ViewModelProvider(mStore,
                new ViewModelProvider.NewInstanceFactory()).get(CustomImageEditorViewModel.class);
        viewModel.parseArguments(intent);
        ViewTestSupport.idleUntil(() -> viewModel.getCurrentImageData().getValue() != null);
        // After the only photo is removed, the list is empty. No row is checked: the test only
        // needs save to still reach the finish flag.
        viewModel.onPhotoDeleted(0);
        viewModel.save();
        ViewTestSupport.idleUntil(() -> Boolean.TRUE.equals(viewModel.getSaveFinishFlag().getValue()));
    }
}
