/*
 * Scans photos into the gallery database and checks what CarouselImageSelectionUtils gives the
 * featured carousel. The first test finds two scanned rows by _id through the id helper. It passes
 * an "_id IN (...)" selection to getLocalDataFromCloudTable and compares each result's file name,
 * dimensions, MIME type and whether its file size is positive. The second test asks
 * getCarouselImages for a TIME card id that has no data.
 */
package com.miui.gallery.ui.featured.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.miui.gallery.card.ui.imageprefer.ImagePrefer;
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.featured.type.MultiItemType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The featured carousel's pictures: the scanned photos with their files and sizes (needs the event-bus cycle). */
@RunWith(RobolectricTestRunner.class)
public class CarouselImageSelectionUtilsTest {

    @Before
    public void setUp() throws Exception {
        // Both the database and the entity manager are reset on each side, so rows and cached
        // entities from one test don't carry into the next.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Looks up a scanned file's cloud row by its localFile path and fails the test if no row was
     * written. Try-with-resources closes the cursor.
     */
    private static long id(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"}, "localFile = ?", new String[]{file.getPath()},
                null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void theCarouselTakesTheScannedPhotosWithTheirFilesAndSizes() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2021:01:02 03:04:05");
        File third = DataLayerTestSupport.scanPhoto("Pictures/Trip", "trip.jpg", "2022:05:05 10:00:00");

        // Only the first and third photos are selected, so IMG_2 must not appear in the result.
        List<ImagePreferInfo> infos = CarouselImageSelectionUtils.INSTANCE.getLocalDataFromCloudTable(
                "_id IN (" + id(first) + "," + id(third) + ")");

        List<String> shown = new ArrayList<>();
        for (ImagePreferInfo info : infos) {
            // The file size is checked only for being positive, not for an exact value.
            shown.add(new File(info.getFilePath()).getName() + " " + info.getWidth() + "x" + info.getHeight() + " "
                    + info.getMimeType() + " " + (info.getFileSize() > 0));
        }
        assertEquals("[IMG_1.jpg 16x12 image/jpeg true, trip.jpg 16x12 image/jpeg true]", shown.toString());
    }

    @Test
    public void aTimeCardThatIsGoneGivesNoPictures() {
        // "4242" matches no TIME card after the reset, so no images come back while the prefer
        // type is still 4.
        ImagePrefer prefer = CarouselImageSelectionUtils.INSTANCE.getCarouselImages("4242", MultiItemType.TIME);

        assertEquals(0, prefer.mImages.size());
        assertEquals(4, prefer.mPreferType);
    }
}
