/*
 * Drives SystemShareViewModel the way the share dialog does: init with the share uris, 0 and the
 * receiving package, then loadShareItems, then read the PrepareResult posted to its LiveData. Each
 * test scans real photo or video files into a freshly reset database. The uris come from
 * GalleryOpenProvider.translateToContent, so the model has to map them back to the scanned rows.
 * The cases are plain local photos, a photo that follows a video whose file is missing, a burst
 * shared to Bluetooth, and a path the gallery holds no row for.
 */
package com.miui.gallery.util;

import android.net.Uri;
import android.os.Looper;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryOpenProvider;
import com.miui.gallery.ui.share.MultiFuncItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system share sheet's preparation (SystemShareViewModel, as GallerySystemShareDialogActivity runs it): the
 * gallery's share uris of scanned photos go out as their local files with nothing to prepare.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemShareViewModelTest {

    /**
     * Runs both before and after each test, so scanned rows from one test never reach the next
     * one.
     */
    @Before
    @After
    public void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Uses an arbitrary receiver package; only the burst test names a specific one.
     */
    private static SystemShareViewModel.PrepareResult prepare(List<Uri> uris) throws InterruptedException {
        return prepare(uris, "com.example.receiver");
    }

    private static SystemShareViewModel.PrepareResult prepare(List<Uri> uris, String receiver)
            throws InterruptedException {
        SystemShareViewModel model = new SystemShareViewModel();
        model.init(uris, 0, receiver);
        model.loadShareItems();
        // The items are read on the IO dispatcher and the result is posted to the main thread.
        for (int i = 0; i < 100 && model.getPrepareResultLiveData().getValue() == null; i++) {
            // Up to 100 rounds of 50 ms, about five seconds in all: the sleep gives the IO work
            // time, and idling the main looper delivers the posted value; the loop stops as soon
            // as a value appears.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SystemShareViewModel.PrepareResult result = model.getPrepareResultLiveData().getValue();
        // A null here means no result was posted within the wait.
        assertNotNull(result);
        return result;
    }

    @Test
    public void localPhotosGoOutAsTheirFiles() throws Exception {
        // The third argument is the photo's taken time; the two photos get different times.
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:05:02 10:00:00");

        SystemShareViewModel.PrepareResult result = prepare(Arrays.asList(
                GalleryOpenProvider.translateToContent(first.getPath()),
                GalleryOpenProvider.translateToContent(second.getPath())));

        // Both uris resolved to scanned local files and the result has type 4, which contrasts
        // with the 5 that the last test gets for an unknown file.
        assertEquals(4, result.getType());
        assertFalse(result.getNeedPrepare());
        assertFalse(result.getNeedPrepareOrigin());
        List<MultiFuncItem> items = result.getMultiFuncItems();
        assertEquals(2, items.size());
        // Items keep the order of the input uris and carry file uris, not the content uris that
        // went in.
        assertEquals(Uri.fromFile(first), items.get(0).getSrcUri());
        assertEquals(Uri.fromFile(second), items.get(1).getSrcUri());
    }

    @Test
    public void aLocalPhotoAfterAVideoToDownloadIsNotMarkedForDownload() throws Exception {
        File video = DataLayerTestSupport.scanVideo("DCIM/Camera", "VID_1.mp4");
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:05:02 10:00:00");
        // The video's row stays, its file is gone: it has to be downloaded first.
        video.delete();

        // The video comes first, so the photo's item is built after an item that needs a download.
        List<MultiFuncItem> items = prepare(Arrays.asList(
                GalleryOpenProvider.translateToContent(video.getPath()),
                GalleryOpenProvider.translateToContent(photo.getPath()))).getMultiFuncItems();

        assertEquals(2, items.size());
        // The video's item carries flag 1 because its file is missing; the photo's flag of 0 shows
        // that flag does not spill onto the items after it.
        assertEquals(1, items.get(0).getFlags());
        assertEquals(Uri.fromFile(photo), items.get(1).getSrcUri());
        assertEquals(0, items.get(1).getFlags());
    }

    @Test
    public void aBurstGoesToBluetoothAsAllItsFrames() throws Exception {
        // Two frames of one burst, with BURST in their names and one second apart; only the second
        // is passed in.
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240501_BURST1.jpg", "2024:05:01 10:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240501_BURST2.jpg", "2024:05:01 10:00:01");

        SystemShareViewModel.PrepareResult result = prepare(Arrays.asList(
                GalleryOpenProvider.translateToContent(second.getPath())), "com.android.bluetooth");

        assertEquals(4, result.getType());
        List<MultiFuncItem> items = result.getMultiFuncItems();
        assertEquals(2, items.size());
        // Compared as sets because the frame order is not asserted; sharing one frame to
        // com.android.bluetooth yields both frames.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second))),
                new HashSet<>(Arrays.asList(items.get(0).getSrcUri(), items.get(1).getSrcUri())));
    }

    @Test
    public void aFileTheGalleryDoesNotHoldFailsWithoutAToast() throws Exception {
        // The database holds a scanned photo, but not the path that is shared below.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");

        SystemShareViewModel.PrepareResult result = prepare(Arrays.asList(
                GalleryOpenProvider.translateToContent("/storage/emulated/0/Download/other.jpg")));

        // A path with no gallery row gives type 5 and an empty item list.
        assertEquals(5, result.getType());
        assertEquals(0, result.getMultiFuncItems().size());
    }
}
