/*
 * Scans four photos spread over a little more than a minute and writes a face region flag straight
 * into the Cloud rows of the first and third. It then opens the internal photo page on the newest.
 * The page's FaceRoiPhotoManager is asked for tagged photos near the shown one. Its answer comes
 * asynchronously, so the test polls until the list is non-empty, then checks that only the tagged
 * photo inside the one-minute window is returned.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.photoPage.bars.data.FaceRoiPhotoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/** The photo page's face-region photos: those with the face region tag, taken within a minute of the photo shown. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageFaceRoiTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void thePhotosWithAFaceRegionNearTheShownOneAreFound() throws Exception {
        // The times are 10:00:00, 10:00:10, 10:00:30 and 10:01:10, so the gaps back from the
        // newest are 70, 60, 40 and 0 seconds.
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:03:01 10:00:10");
        File third = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_3.jpg", "2024:03:01 10:00:30");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_4.jpg", "2024:03:01 10:01:10");
        tag(first);
        // IMG_2 stays untagged, so it is never a candidate even though it falls within the window.
        tag(third);

        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() > 0 && fragment.getCurrentItem() != null);
        FaceRoiPhotoManager manager = fragment.getFaceRoiPhotoManager();
        // Polls until the list is non-empty, so an early empty answer from the lookup doesn't fail
        // the test.
        ViewTestSupport.idleUntil(() -> !manager.getNearbyPhotosWithFaceRoiTag(fragment.getCurrentItem()).isEmpty());

        // The page shows the newest photo (10:01:10): of the tagged ones only the one of 10:00:30 is within a minute.
        assertEquals(Collections.singletonList(third.getPath()),
                manager.getNearbyPhotosWithFaceRoiTag(fragment.getCurrentItem()));
    }

    /** The recogniser's face region tag in the row's special types. */
    private static void tag(File photo) {
        ContentValues values = new ContentValues();
        values.put("specialTypeFlagsNew", ":1072:");
        // Rows are matched by the file's path in the localFile column, the same path the scan
        // returned; the update replaces whatever special types the row already held.
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "localFile = ?", new String[]{photo.getPath()});
    }
}
