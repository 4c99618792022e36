/*
 * Tests AlbumCacheManager and the helpers over it against albums that
 * DataLayerTestSupport.scanPhoto creates, with the database reset before and after each test.
 * album(name) looks up a cache item by name in the full unfiltered list and fails the test if the
 * name is missing. The tests cover counts and covers, a change made through the album provider
 * reaching the cache once a scan follows, the cache's own update and delete touching only its kept
 * items, AlbumDataHelper's reading of an album's extra JSON, and AlbumCoversManager's three
 * covers.
 */
package com.miui.gallery.provider.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.filter.Filter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The album cache over the albums that the scanner found: their counts and covers, kept current. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCacheManagerTest {
    private ContentResolver mResolver;

    private static void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Before
    public void setUp() throws Exception {
        reset();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private void scan(String folder, String name, String taken) throws Exception {
        DataLayerTestSupport.scanPhoto(folder, name, taken);
    }

    private static AlbumCacheItem album(String name) {
        // A null filter returns every cached album; the first test counts two for two scanned
        // folders.
        for (AlbumCacheItem item : AlbumCacheManager.getInstance().internalQueryByFilter(null)) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        // A missing name fails the test here instead of returning null to the caller.
        throw new AssertionError("no album " + name);
    }

    @Test
    public void theCacheListsTheScannedAlbumsWithTheirCovers() throws Exception {
        scan("DCIM/Camera", "IMG_old.jpg", "2020:01:02 03:04:05");
        scan("DCIM/Camera", "IMG_new.jpg", "2023:06:07 08:09:10");
        scan("Pictures/Screenshots", "Screenshot_1.jpg", "2021:01:01 00:00:00");

        AlbumCacheManager manager = AlbumCacheManager.getInstance();
        // Camera holds two photos and Screenshots one, so the cache lists two albums.
        assertEquals(2, manager.internalQueryByFilter(null).size());
        AlbumCacheItem camera = album("Camera");
        assertEquals("DCIM/Camera", camera.getDirectoryPath());
        assertEquals(2, camera.getPhotoCount());
        // The cover is the newest photo; the covers come newest first, each with its media uri.
        assertTrue(camera.getCoverPath().endsWith("IMG_new.jpg"));
        List<BaseAlbumCover> covers = camera.fillCoverAndPhotoCount();
        assertEquals(2, covers.size());
        assertTrue(covers.get(0).coverPath.endsWith("IMG_new.jpg"));
        assertTrue(covers.get(1).coverPath.endsWith("IMG_old.jpg"));
        // The first cover's URI is the Media URI with the album's cover id appended.
        assertEquals(ContentUris.withAppendedId(GalleryContract.Media.URI, camera.getCoverId()), covers.get(0).coverUri);

        // The filter takes column 0 as it stands, compared EQUALS to Camera's id, and returns only
        // Camera.
        List<AlbumCacheItem> byId = manager.internalQueryByFilter(
                manager.getQueryFactory().getFilter(0, Filter.Comparator.EQUALS, String.valueOf(camera.getId())));
        assertEquals(1, byId.size());
        assertEquals("Camera", byId.get(0).getName());
    }

    @Test
    public void aChangeThroughTheProviderReachesTheCacheAndTheCacheAloneDropsAnAlbum() throws Exception {
        scan("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        AlbumCacheManager manager = AlbumCacheManager.getInstance();
        long camera = album("Camera").getId();
        // A freshly scanned album is not hidden.
        assertFalse(manager.isHidden(camera));

        ContentValues hidden = new ContentValues();
        // The attributes value goes through the provider's album URI; isHidden reports true only
        // after the later scan.
        hidden.put("attributes", 16);
        mResolver.update(ContentUris.withAppendedId(GalleryContract.Album.URI, camera), hidden, null, null);
        scan("DCIM/Camera", "IMG_2.jpg", "2024:01:02 03:04:05");
        assertTrue(manager.isHidden(camera));
        // The second scan also raises the count to 2, and the 2024 photo becomes the cover.
        assertEquals(2, album("Camera").getPhotoCount());
        assertTrue(album("Camera").getCoverPath().endsWith("IMG_2.jpg"));

        // update and delete change the kept items only; the row stays until its caller writes it.
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Camera roll");
        // update returns 1 for a kept album and 0 for an id with no kept item, camera + 100.
        assertEquals(1, manager.update(camera, renamed));
        assertEquals(0, manager.update(camera + 100, renamed));
        // delete by selection drops Camera from the kept items: the list is empty and isHidden
        // falls back to false.
        assertEquals(1, manager.delete("_id=?", new String[]{String.valueOf(camera)}));
        assertTrue(manager.internalQueryByFilter(null).isEmpty());
        assertFalse(manager.isHidden(camera));
        // query still finds a row named "Camera" even though the kept item was renamed and then
        // dropped.
        assertEquals(1, manager.query(new String[]{"_id"}, "name=?", new String[]{"Camera"}, null, null, null, null).getCount());
    }

    @Test
    public void theAlbumDataHelperReadsAnAlbumWithItsCoverAndTheBabyInfoOfItsExtra() throws Exception {
        scan("DCIM/Baby", "IMG_1.jpg", "2020:01:02 03:04:05");
        // The lowercase "baby" finds the album scanned from DCIM/Baby; a name with no album gives
        // -1.
        long baby = AlbumDataHelper.queryAlbumIdByAlbumName(RuntimeEnvironment.getApplication(), "baby");
        assertEquals(-1, AlbumDataHelper.queryAlbumIdByAlbumName(RuntimeEnvironment.getApplication(), "Nobody"));
        ContentValues extra = new ContentValues();
        // extra is a JSON string with babyInfoJson, itself a string, and peopleId; serverId "s-7"
        // makes the album findable below.
        extra.put("extra", "{\"babyInfoJson\":\"{}\",\"peopleId\":\"12\"}");
        extra.put("serverId", "s-7");
        mResolver.update(ContentUris.withAppendedId(GalleryContract.Album.URI, baby), extra, null, null);

        Album album = AlbumDataHelper.queryAlbumForPinnedByServerId(RuntimeEnvironment.getApplication(), "s-7");
        assertEquals(baby, album.getAlbumId());
        assertEquals("Baby", album.getAlbumName());
        assertEquals(1, album.getPhotoCount());
        assertTrue(album.getCoverPath().endsWith("IMG_1.jpg"));
        // With babyInfoJson in its extra the album reads as a baby album; its name comes back as
        // "Baby".
        assertTrue(album.isBabyAlbum());
        assertEquals("12", AlbumDataHelper.parseExtraInfo("{\"peopleId\":\"12\"}").getPeopleId());
        // parseExtraInfo returns null for text that is not JSON.
        assertNull(AlbumDataHelper.parseExtraInfo("not json"));
        // An album whose extra is not JSON still reads, without baby info.
        extra.put("extra", "not json");
        mResolver.update(ContentUris.withAppendedId(GalleryContract.Album.URI, baby), extra, null, null);
        // Looked up by its id, the album with non-JSON extra still reads, and isBabyAlbum is
        // false.
        assertFalse(AlbumDataHelper.queryAlbumForPinned(RuntimeEnvironment.getApplication(), String.valueOf(baby)).isBabyAlbum());
    }

    /** The album pages' multi-cover items: an album's covers are its newest three photos, newest first. */
    @Test
    public void anAlbumsCoversAreItsNewestThreePhotos() throws Exception {
        // Four photos, taken 2020 through 2023, go into one Trip folder.
        for (int year = 2020; year <= 2023; year++) {
            scan("DCIM/Trip", "IMG_" + year + ".jpg", year + ":01:02 03:04:05");
        }
        List<BaseAlbumCover> covers = AlbumCoversManager.getInstance().getAlbumCovers(album("Trip").getId());
        assertEquals(3, covers.size());
        for (int i = 0; i < 3; i++) {
            // i = 0 expects IMG_2023 and i = 2 expects IMG_2021; the 2020 photo is left out.
            assertTrue(covers.get(i).coverPath.endsWith("IMG_" + (2023 - i) + ".jpg"));
        }
    }
}
