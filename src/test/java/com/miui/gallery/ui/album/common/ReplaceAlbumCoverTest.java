/*
 * Scans two camera photos, reads the camera album from the album repository, and feeds
 * ReplaceAlbumCoverUtils.handleReplaceAlbumCoverResult an intent holding one picked media id, as a
 * picker would return it. replace polls the main looper until the callback delivers a result per
 * album, and each check re-reads the album so the cover comes from stored data. The test covers a
 * picked photo becoming the cover and an id with no media leaving the cover unchanged.
 */
package com.miui.gallery.ui.album.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.method.album.DoReplaceAlbumCoverMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Replacing an album's cover with a picked photo (the featured and pinned pages' "change cover"). */
@RunWith(RobolectricTestRunner.class)
public class ReplaceAlbumCoverTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * The album repository from the model manager, the source of the albums and covers read here.
     */
    private static AbstractAlbumRepository repository() {
        return ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
    }

    private static Album camera() {
        // Album id 1 is taken as the camera album; an AssertionError signals it was not listed.
        for (Album album : repository().queryAlbums(0).blockingFirst().getResult()) {
            if (album.getAlbumId() == 1L) {
                return album;
            }
        }
        throw new AssertionError("no camera album");
    }

    private static long mediaId(String name) {
        // Looks up a scanned photo's media id by file name; the assertion fails when no row
        // matches.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Media.URI, new String[]{"_id"}, "fileName=?", new String[]{name}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    private static List<Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult>> replace(Album album, long picked)
            throws Exception {
        Intent data = new Intent();
        // The picked id goes in an ArrayList under "pick-result-data", the extra the handler
        // reads.
        data.putExtra("pick-result-data", new ArrayList<>(Collections.singletonList(picked)));
        AtomicReference<List<Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult>>> result = new AtomicReference<>();
        ReplaceAlbumCoverUtils.handleReplaceAlbumCoverResult(RuntimeEnvironment.getApplication(),
                Collections.singletonList(album), data, result::set);
        // Waits up to 200 rounds of 10 ms, about two seconds, idling the main looper each round so
        // the posted callback can run, and stops as soon as a result is set.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the callback heard the result", result.get() != null);
        return result.get();
    }

    @Test
    public void thePickedPhotoBecomesTheAlbumsCoverAndAPhotoThatIsGoneChangesNothing() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_old.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_new.jpg", "2023:06:07 08:09:10");
        // Before any change the cover is the newest photo.
        assertEquals("IMG_new.jpg", new File(camera().getCoverPath()).getName());

        List<Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult>> result =
                replace(camera(), mediaId("IMG_old.jpg"));
        // One album was handed in, so one result comes back.
        assertEquals(1, result.size());
        assertTrue(result.get(0).second.isSuccess());
        assertEquals("IMG_old.jpg", new File(camera().getCoverPath()).getName());

        // 987654 matches no media row, standing for a picked photo that is gone.
        result = replace(camera(), 987654L);
        // The result code is -2 and the cover stays as the earlier successful replacement left it.
        assertEquals(-2, result.get(0).second.resultCode);
        assertEquals("IMG_old.jpg", new File(camera().getCoverPath()).getName());
    }
}
