/*
 * Checks the data that the pinned page's view model publishes. Pins are written straight into the
 * pinned table for albums the scanner found, with no cover, and the two LiveData streams, the
 * whole list and a single-pin change, are observed. Results come from background work, so each
 * value is awaited by polling an AtomicReference while idling the main looper.
 */
package com.miui.gallery.pinned.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.pinned.model.PinnedCollectionWrapper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.cache.AlbumCacheItem;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The pinned page's data: the pinned albums that the scanner found, in pin order, each with its cover. */
@RunWith(RobolectricTestRunner.class)
public class GalleryKeepTopViewModelTest {
    // A plain album's pin type (FeaturedMenuHelper.getPinType).
    private static final int NORMAL_ALBUM = 4;

    /**
     * Database and gallery info are reset on both sides of each test, so pins do not carry between
     * tests.
     */
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    /**
     * Up to 300 rounds of a 10 ms sleep plus a main-looper idle, about three seconds. Returns null
     * if nothing arrived, which the callers' assertNotNull reports.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 300 && ref.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ref.get();
    }

    /** The scanned folder's album, pinned (its cover left for the page to find). */
    private static String pinScannedAlbum(String folder, String name) throws Exception {
        // Scanning one photo creates the folder's album, which the album cache lists once it is
        // queried.
        DataLayerTestSupport.scanPhoto(folder, name, "2023:06:07 08:09:10");
        for (AlbumCacheItem item : AlbumCacheManager.getInstance().internalQueryByFilter(null)) {
            if (folder.equals(item.getDirectoryPath())) {
                String id = String.valueOf(item.getId());
                // The pin is added with cover id 0 and no cover path, so any cover the list shows
                // must come from the page's own lookup. The callback ignores its arguments.
                assertTrue(PinnedCollectionsDbUtils.addPinned(NORMAL_ALBUM, 0L, item.getName(), id, null, null,
                        (ok, limit) -> null));
                return id;
            }
        }
        // Reached only if the scan made no album for the folder.
        throw new AssertionError("no album " + folder);
    }

    @Test
    public void thePinnedPageListsThePinsInOrderWithTheirCoversAndTellsOfAnUnpin() throws Exception {
        String trip = pinScannedAlbum("Pictures/Trip", "IMG_trip.jpg");
        String home = pinScannedAlbum("Pictures/Home", "IMG_home.jpg");
        GalleryKeepTopViewModel viewModel = new GalleryKeepTopViewModel();

        AtomicReference<List<PinnedCollections>> list = new AtomicReference<>();
        // observeForever needs no lifecycle owner, and each value is stored where await can see
        // it.
        viewModel.getMPinnedListData().observeForever(list::set);
        viewModel.loadDataFromDatabase(null);
        List<PinnedCollections> pinned = await(list);
        assertNotNull(pinned);
        List<String> ids = new ArrayList<>();
        for (PinnedCollections collection : pinned) {
            ids.add(collection.getLocalCollectionId());
        }
        // Trip was pinned before Home, and the list keeps that order.
        assertEquals("[" + trip + ", " + home + "]", ids.toString());
        // Both covers end with the scanned file names although the pins were stored without cover
        // paths.
        assertTrue(pinned.get(0).getCoverPath().endsWith("IMG_trip.jpg"));
        assertTrue(pinned.get(1).getCoverPath().endsWith("IMG_home.jpg"));

        AtomicReference<PinnedCollectionWrapper> change = new AtomicReference<>();
        viewModel.getMChangePinnedWrapper().observeForever(change::set);
        // The third argument is an action value. The wrapper carries it back unchanged with the
        // reloaded pin of the Trip album.
        viewModel.loadSingleDataFromDataBase(trip, NORMAL_ALBUM, 3);
        PinnedCollectionWrapper wrapper = await(change);
        assertNotNull(wrapper);
        assertEquals(3, wrapper.getAction());
        assertEquals(trip, wrapper.getMPinnedCollections().getLocalCollectionId());
    }
}
