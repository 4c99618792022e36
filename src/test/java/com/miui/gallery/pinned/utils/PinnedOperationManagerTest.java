package com.miui.gallery.pinned.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.people.PeopleFeatureDataManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.cache.AlbumCacheItem;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.creation.FeatureMoreUtil;
import com.xiaomi.facecluster.FaceCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import kotlin.Triple;

/** Pinning an album that the scanner found: the row in gallery_info.db, the pinned list and the cache. */
@RunWith(RobolectricTestRunner.class)
public class PinnedOperationManagerTest {
    // A plain album's pin type (FeaturedMenuHelper.getPinType).
    private static final int NORMAL_ALBUM = 4;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        DataLayerTestSupport.resetGalleryInfo();
        PinnedOperationManager.Companion.getMPinnedMapCaches().clear();
    }

    private static Album scannedAlbum(String folder, String name) throws Exception {
        DataLayerTestSupport.scanPhoto(folder, name, "2023:06:07 08:09:10");
        for (AlbumCacheItem item : AlbumCacheManager.getInstance().internalQueryByFilter(null)) {
            if (folder.equals(item.getDirectoryPath())) {
                return AlbumDataHelper.queryAlbumForPinned(RuntimeEnvironment.getApplication(), String.valueOf(item.getId()));
            }
        }
        throw new AssertionError("no album " + folder);
    }

    /** Pins the album as a normal album; serverId is its synced record's id, or null. */
    private static boolean pin(Album album, String serverId) {
        return PinnedOperationManager.getInstance().addPinnedOperation(NORMAL_ALBUM, album.getCoverId(),
                album.getAlbumName(), String.valueOf(album.getAlbumId()), album.getCoverPath(), serverId, null);
    }

    @Test
    public void aPinnedAlbumIsKeptInGalleryInfoDbAndReadBackUntilItIsUnpinned() throws Exception {
        Album album = scannedAlbum("Pictures/Trips", "IMG_trip.jpg");
        String albumId = String.valueOf(album.getAlbumId());
        PinnedOperationManager manager = PinnedOperationManager.getInstance();

        assertTrue(pin(album, null));
        assertTrue(PinnedOperationManager.Companion.isAlbumPinned(NORMAL_ALBUM, albumId));

        // A fresh read from the table (the cache is rebuilt from it).
        PinnedOperationManager.Companion.getMPinnedMapCaches().clear();
        List<PinnedCollections> pinned = manager.fetchPinnedData();
        assertEquals(1, pinned.size());
        PinnedCollections row = pinned.get(0);
        assertEquals(albumId, row.getLocalCollectionId());
        assertEquals("Trips", row.getName());
        assertTrue(row.getCoverPath().endsWith("IMG_trip.jpg"));
        assertTrue(PinnedOperationManager.Companion.isAlbumPinned(NORMAL_ALBUM, albumId));

        // Pinned again: already there, nothing added.
        assertFalse(pin(album, null));
        assertEquals(1, PinnedCollectionsDbUtils.getPinnedCount());

        // Never synced: unpinning deletes the row.
        assertTrue(manager.deletePinnedOperation(albumId, NORMAL_ALBUM, null));
        assertFalse(PinnedOperationManager.Companion.isAlbumPinned(NORMAL_ALBUM, albumId));
        assertTrue(manager.fetchPinnedData().isEmpty());
        assertNull(PinnedCollectionsDbUtils.querySingleDB(albumId, NORMAL_ALBUM));
    }

    @Test
    public void aSyncedPinIsOnlyFlaggedWhenUnpinnedAndComesBackWhenPinnedAgain() throws Exception {
        Album album = scannedAlbum("Pictures/Trips", "IMG_trip.jpg");
        String albumId = String.valueOf(album.getAlbumId());
        PinnedOperationManager manager = PinnedOperationManager.getInstance();
        assertTrue(pin(album, "9001"));

        // The cloud holds it: the row stays, flagged for the next sync, and leaves the pinned list.
        assertTrue(manager.deletePinnedOperation(albumId, NORMAL_ALBUM, null));
        assertTrue(manager.fetchPinnedData().isEmpty());
        List<PinnedCollections> rows = PinnedCollectionsDbUtils.queryEverySingle();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getLocalFlag());
        assertEquals("9001", rows.get(0).getServerCollectionId());

        // Pinned again: the same row is active again, found by its server id.
        assertTrue(pin(album, "9001"));
        rows = PinnedCollectionsDbUtils.queryEverySingle();
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).getLocalFlag());
        assertNotNull(PinnedCollectionsDbUtils.querySingleDB(albumId, NORMAL_ALBUM));
        assertTrue(PinnedOperationManager.Companion.isAlbumPinned(NORMAL_ALBUM, albumId));
    }

    /** Re-sorting after a drag numbers every pin in order, the last one too. */
    @Test
    public void reSortingNumbersEveryPinInOrder() throws Exception {
        assertTrue(pin(scannedAlbum("Pictures/Trips", "IMG_trip.jpg"), null));
        assertTrue(pin(scannedAlbum("Pictures/Pets", "IMG_pet.jpg"), null));

        PinnedCollectionsDbUtils.reSortAllPinned();
        List<PinnedCollections> pinned = PinnedCollectionsDbUtils.queryAll();
        assertEquals(0, pinned.get(0).getSort());
        assertEquals(1, pinned.get(1).getSort());
    }

    /** A new cover alone, with no name given, leaves the pin's name as it is. */
    @Test
    public void aNewCoverAloneKeepsThePinsName() throws Exception {
        Album album = scannedAlbum("Pictures/Trips", "IMG_trip.jpg");
        String albumId = String.valueOf(album.getAlbumId());
        assertTrue(pin(album, null));

        assertTrue(PinnedOperationManager.getInstance().update(NORMAL_ALBUM, albumId, album.getCoverId(), null, null));
        assertEquals("Trips", PinnedCollectionsDbUtils.querySingleDB(albumId, NORMAL_ALBUM).getName());
    }

    /**
     * A pinned person's cover is the photo of their cover face: the pin observer reads it with the person's name
     * (PinModulePersistObserver), as pinning them does (PinGroupOperation).
     */
    @Test
    public void aPinnedPersonHasTheirCoverFacesPhoto() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_anna.jpg", "2023:06:07 08:09:10");
        FaceClusterInfo anna = new FaceClusterInfo(100, new FaceCluster.FaceSubClusterNode[]{
                new FaceCluster().new FaceSubClusterNode(1, new float[]{0.5f})});
        anna.setFaceName("Anna");
        GalleryEntityManager.getInstance().insert(anna);
        FaceInfo face = new FaceInfo(Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id")), 1, 1);
        face.setGroupId(100);
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        GalleryEntityManager.getInstance().insert(face);

        Triple<Long, String, String> pinned = PeopleFeatureDataManager.queryPeoplePinnedInfoByGroupId("100");
        assertEquals(Long.valueOf(DataLayerTestSupport.cloudValue(photo, "_id")), pinned.getFirst());
        assertEquals("Anna", pinned.getSecond());
    }

    @Test
    public void aPickersMoreListKeepsAPinnedAiTypeAlbum() throws Exception {
        assertTrue(PinnedOperationManager.getInstance().addPinnedOperation(15, 1L, "id_card", null, null, null, null));
        // The picker's list fills the picker's cache only; the main page's cache decides no pin.
        FeatureMoreUtil.getMoreDataList(true, null, false);
        assertTrue(PinnedOperationManager.Companion.isAlbumPinned(15, "id_card"));
    }
}
