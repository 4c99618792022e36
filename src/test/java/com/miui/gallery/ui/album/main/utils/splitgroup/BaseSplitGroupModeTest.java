/*
 * Sets a scanned album's sortBy directly in the album table to a value below any current clock
 * reading, loads the album tab's albums, and calls hookUserAlbumSort on an anonymous
 * BaseSplitGroupMode whose abstract methods are stubs. It then checks three things: the resort
 * preference is set, the stored sortBy is rewritten to at least the time taken before the call,
 * and the in-memory Album's sort position matches the position derived from its sort info.
 */
package com.miui.gallery.ui.album.main.utils.splitgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.util.AlbumSortHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Flowable;

/** The first sort of the album page moves an album of the older sort range up to a sort position of now, in its row. */
@RunWith(RobolectricTestRunner.class)
public class BaseSplitGroupModeTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void anAlbumOfTheOlderSortRangeGetsANewSortPositionOnce() throws Exception {
        File trip = DataLayerTestSupport.scanPhoto("Pictures/Trips", "trip.jpg", "2023:02:02 03:04:05");
        // The Trips album's id comes from the localGroupId of its only photo's cloud row.
        long tripsId = Long.parseLong(DataLayerTestSupport.cloudValue(trip, "localGroupId"));
        ContentValues older = new ContentValues();
        // 1500 is below any currentTimeMillis reading, so the later >= before checks can only pass
        // if the hook rewrites the value.
        older.put("sortBy", 1500L);
        GalleryDBHelper.getInstance().getWritableDatabase().update("album", 0, older, "_id = ?",
                new Object[]{tripsId});
        AbstractAlbumRepository repository = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
        List<Album> albums = repository.queryAlbums(AlbumConstants.QueryScene.SCENE_ALBUM_TAB).blockingFirst().getResult();
        // Taken after the query and before the hook, so any time the hook writes must be at least
        // this value.
        long before = System.currentTimeMillis();

        // The stubs keep splitGroup and getGroupType out of the test, so only hookUserAlbumSort's
        // own behaviour is exercised.
        new BaseSplitGroupMode() {
            @Override
            public <T extends Album> Flowable<SplitGroupResult<T>> splitGroup(List<T> items, boolean sort,
                    Comparator<Album> comparator) {
                return Flowable.empty();
            }

            @Override
            public String getGroupType(Album album) {
                return null;
            }
        }.hookUserAlbumSort(albums, AlbumSortHelper.getCurrentComparator());

        assertTrue(GalleryPreferences.Album.getAlbumSystemAlbumResort());
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT sortBy FROM album WHERE _id = ?", new Object[]{tripsId})) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getLong(0) >= before);
        }
        // The album is looked up in the same list handed to the hook, so the assert expects the
        // hook to update those Album objects in place.
        Album moved = null;
        for (Album album : albums) {
            if (album.getAlbumId() == tripsId) {
                moved = album;
            }
        }
        // A delta of 0 demands that the stored position equal the one derived from the sort info
        // exactly.
        assertEquals(AlbumSplitGroupHelper.getSortPosition(moved.getAlbumSortInfo()), moved.getAlbumSortPosition(), 0);
        assertTrue(moved.getAlbumSortPosition() >= before);
    }
}
