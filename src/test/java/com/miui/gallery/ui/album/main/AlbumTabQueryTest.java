/*
 * Exercises the album tab's data path: photos are scanned into a reset database, the album
 * repository is fetched from ModelManager, and QueryAlbumsByAlbumTabScene or the repository's
 * queryAlbums build Flowables. These are read with blockingFirst or subscribed to over time. The
 * tests cover grouping by album type, covers, the hiding of hidden and photo-less folders, the
 * virtual albums, the media-type query flags, re-emission on a scan, disposal, and the rows the
 * album tab fragment renders. The helpers describe and counts flatten album lists into strings, so
 * order, counts and covers are each checked in a single assert.
 */
package com.miui.gallery.ui.album.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.album.main.usecase.QueryAlbumsByAlbumTabScene;
import com.miui.gallery.ui.album.main.utils.AlbumGroupByAlbumTypeFunction;
import com.miui.gallery.ui.album.main.viewbean.AlbumDataListResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.subscribers.DisposableSubscriber;

/** The albums page's data: the scanned folders through the album repository and the album tab's query. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTabQueryTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private static void scan(String folder, String name, String taken) throws Exception {
        DataLayerTestSupport.scanPhoto(folder, name, taken);
    }

    /**
     * Each call asks ModelManager again for the repository registered under ALBUM_REPOSITORY.
     */
    private static AbstractAlbumRepository repository() {
        return ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
    }

    /**
     * Produces "name count coverfile" per album in list order; for example, Camera with two shots
     * whose cover is IMG_new.jpg gives "Camera 2 IMG_new.jpg". Each album needs a non-null cover
     * path, since new File(null) throws a NullPointerException.
     */
    private static String describe(List<Album> albums) {
        List<String> names = new ArrayList<>();
        for (Album album : albums) {
            names.add(album.getDisplayedAlbumName() + " " + album.getPhotoCount() + " "
                    + new File(album.getCoverPath()).getName());
        }
        return names.toString();
    }

    @Test
    public void theAlbumsPageListsTheScannedFoldersByTypeWithCountsAndCovers() throws Exception {
        // Two Camera shots with different taken times; the assert expects the newer one as the
        // cover and a count of 2.
        scan("DCIM/Camera", "IMG_old.jpg", "2020:01:02 03:04:05");
        scan("DCIM/Camera", "IMG_new.jpg", "2023:06:07 08:09:10");
        scan("Pictures/Screenshots", "Screenshot_1.jpg", "2021:01:01 00:00:00");
        // A folder under the gallery's cloud owner path ends up in the user group, and the
        // Messenger folder below ends up in the third-party group.
        scan("MIUI/Gallery/cloud/owner/Trip", "trip.jpg", "2022:05:05 10:00:00");
        scan("Pictures/Messenger", "chat.jpg", "2022:02:02 10:00:00");

        // buildFlowable(null) builds the query with no argument, and blockingFirst takes only the
        // first emission.
        AlbumDataListResult result = new QueryAlbumsByAlbumTabScene(repository()).buildFlowable(null).blockingFirst();

        // The real screenshots folder is shown through the virtual screenshots album only.
        assertEquals("[" + AlbumGroupByAlbumTypeFunction.GROUP_SYSTEM + ", " + AlbumGroupByAlbumTypeFunction.GROUP_USER
                + ", " + AlbumGroupByAlbumTypeFunction.GROUP_THIRD + "]", result.getGroups().keySet().toString());
        // In the system group Camera comes first and the virtual screenshots album second, under
        // the string resource name and the virtual album id.
        List<Album> system = result.getGroups().get(AlbumGroupByAlbumTypeFunction.GROUP_SYSTEM);
        String screenshots = RuntimeEnvironment.getApplication().getString(com.miui.gallery.R.string.album_screenshot_name);
        assertEquals("[Camera 2 IMG_new.jpg, " + screenshots + " 1 Screenshot_1.jpg]", describe(system));
        assertEquals(Album.ALBUM_ID_SCREENSHOTS_RECORDERS, system.get(1).getAlbumId());
        // The cover URI is expected to be the Media URI with the cover's id appended as the last
        // path segment.
        assertEquals(GalleryContract.Media.URI.buildUpon().appendPath(String.valueOf(system.get(0).getCoverId())).build(),
                system.get(0).getCoverUri());
        assertEquals("[Trip 1 trip.jpg]", describe(result.getGroups().get(AlbumGroupByAlbumTypeFunction.GROUP_USER)));
        assertEquals("[Messenger 1 chat.jpg]",
                describe(result.getGroups().get(AlbumGroupByAlbumTypeFunction.GROUP_THIRD)));
    }

    @Test
    public void hiddenAndEmptyThirdPartyFoldersStayOutAndASelectionReachesTheVirtualAlbums() throws Exception {
        scan("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        scan("Pictures/Secret", "s.jpg", "2020:01:02 03:04:05");
        scan("DCIM/Screenshots", "Screenshot_2.jpg", "2021:01:01 00:00:00");
        // The attributes column of the Secret album is overwritten with ATTR_HIDDEN through the
        // provider.
        android.content.ContentValues hidden = new android.content.ContentValues();
        hidden.put("attributes", Album.ATTR_HIDDEN);
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Album.URI, hidden,
                "name=?", new String[]{"Secret"});
        // An album row is inserted with a name, a local path and a local flag but no media, so it
        // holds no photo.
        android.content.ContentValues empty = new android.content.ContentValues();
        empty.put("name", "Downloads");
        empty.put("localPath", "Download");
        empty.put("localFlag", 8);
        RuntimeEnvironment.getApplication().getContentResolver().insert(GalleryContract.Album.URI, empty);

        List<Album> albums = new QueryAlbumsByAlbumTabScene(repository()).buildFlowable(null).blockingFirst().getAlbums();
        List<Long> ids = new ArrayList<>();
        for (Album album : albums) {
            ids.add(album.getAlbumId());
        }
        // Only Camera, expected as id 1 after the reset, and the virtual screenshots album remain;
        // DCIM/Screenshots is shown through the virtual album, not as its own entry.
        assertEquals("[1, " + Album.ALBUM_ID_SCREENSHOTS_RECORDERS + "]", ids.toString());

        // The pinned page's query: the listed albums that hold no photo, virtual ones included.
        List<Album> emptyOnes = repository().queryAlbums(
                new com.miui.gallery.provider.album.config.QueryFlagsBuilder().joinAllVirtualAlbum().build(),
                new com.miui.gallery.model.datalayer.repository.album.common.QueryParam.Builder()
                        .selection("_id IN (1, " + Album.ALBUM_ID_VIDEO + ") AND photoCount <= 0", null)
                        .build()).blockingFirst().getResult();
        // Camera has a photo, so the photoCount <= 0 clause leaves only the videos virtual album,
        // as no video was scanned.
        assertEquals(1, emptyOnes.size());
        assertEquals(Album.ALBUM_ID_VIDEO, emptyOnes.get(0).getAlbumId());
    }

    /**
     * Writes a cloud row straight through the provider with a fixed dateTaken; no file is created
     * at the given path.
     */
    private static void insertMedia(long albumId, int serverType, String mimeType, String file) {
        android.content.ContentValues media = new android.content.ContentValues();
        media.put("serverType", serverType);
        media.put("mimeType", mimeType);
        media.put("localGroupId", albumId);
        media.put("localFlag", 8);
        media.put("localFile", file);
        media.put("dateTaken", 1700000000000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(GalleryContract.Cloud.CLOUD_URI, media);
    }

    /**
     * Each album becomes "id=count", and the strings are sorted lexicographically, so the result
     * does not depend on the query's order; album 1 holding three items gives "1=3".
     */
    private static String counts(long flags) {
        List<String> counts = new ArrayList<>();
        for (Album album : repository().queryAlbums(flags).blockingFirst().getResult()) {
            counts.add(album.getAlbumId() + "=" + album.getPhotoCount());
        }
        java.util.Collections.sort(counts);
        return counts.toString();
    }

    @Test
    public void theMediaTypeFlagsDecideWhatTheCountsAndTheVideosAlbumTake() throws Exception {
        scan("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        // With the scanned JPEG, album 1 now holds one JPEG, one MP4 video and one GIF.
        insertMedia(1, 2, "video/mp4", "/sdcard/DCIM/Camera/VID_1.mp4");
        insertMedia(1, 1, "image/gif", "/sdcard/DCIM/Camera/anim.gif");
        // The scene constant serves both as raw flags for queryAlbums(long) and as the builder's
        // starting flags.
        long scene = com.miui.gallery.ui.album.common.AlbumConstants.QueryScene.SCENE_ALBUM_TAB;
        com.miui.gallery.provider.album.config.QueryFlagsBuilder images =
                new com.miui.gallery.provider.album.config.QueryFlagsBuilder(scene).onlyImageMediaType();

        // Scene flags count all three items in album 1, and the videos album counts the one video.
        assertEquals("[1=3, " + Album.ALBUM_ID_VIDEO + "=1]", counts(scene));
        // Images only: JPEG plus GIF gives 2, and the videos album drops out.
        assertEquals("[1=2]", counts(images.build()));
        // The GIF filter removes the animated GIF, leaving the JPEG alone.
        assertEquals("[1=1]", counts(images.filterGifImage().build()));
        // Videos only: the image filters set before go, the videos album stays.
        assertEquals("[1=1, " + Album.ALBUM_ID_VIDEO + "=1]", counts(images.onlyVideoMediaType().build()));
    }

    @Test
    public void theRunningQueryGivesTheAlbumsAgainAfterTheScannerAddsOne() throws Exception {
        scan("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        List<AlbumDataListResult> seen = new ArrayList<>();
        QueryAlbumsByAlbumTabScene query = new QueryAlbumsByAlbumTabScene(repository());
        // onNext only appends, so every emission is kept in order; onError rethrows as an
        // AssertionError on whatever thread delivers the error.
        query.executeWith(new DisposableSubscriber<AlbumDataListResult>() {
            @Override
            public void onNext(AlbumDataListResult result) {
                seen.add(result);
            }

            @Override
            public void onError(Throwable t) {
                throw new AssertionError(t);
            }

            @Override
            public void onComplete() {
            }
        }, null);
        // The first emission must come before the scan below, and it lists only Camera.
        waitFor(seen, 1);
        assertEquals(1, seen.get(0).getAlbums().size());

        // Scanning a new folder while subscribed is what should make the running query emit again.
        scan("Pictures/Messenger", "chat.jpg", "2022:02:02 10:00:00");
        waitFor(seen, 2);
        // The scan's changes can reach the query more than once; the last result comes with the new album.
        for (int i = 0; i < 250 && seen.get(seen.size() - 1).getAlbums().size() < 2; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, seen.get(seen.size() - 1).getAlbums().size());

        // After onDestroy, a further scan must add no result, and the query must report itself
        // disposed.
        query.onDestroy();
        int count = seen.size();
        scan("Pictures/Other", "o.jpg", "2022:02:02 10:00:00");
        // Idling, sleeping and idling again gives any late emission time to arrive before the
        // count is compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(count, seen.size());
        assertTrue(query.isDispose());
    }

    @Test
    public void theAlbumsPageShowsEachAlbumWithItsNameCountAndCover() throws Exception {
        scan("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        scan("DCIM/Camera", "IMG_2.jpg", "2020:01:03 03:04:05");
        scan("Pictures/Messenger", "chat.jpg", "2022:02:02 10:00:00");
        // EmptyActivity hosts the fragment; commitNow adds it synchronously, so its list can be
        // looked up at once.
        com.miui.gallery.activity.EmptyActivity activity = org.robolectric.Robolectric
                .buildActivity(com.miui.gallery.activity.EmptyActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AlbumTabFragment(), "albumTab").commitNow();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(android.R.id.list);
        // Polls up to 250 times, 20 ms apart, until both album rows are laid out.
        for (int i = 0; i < 250 && list.getChildCount() < 2; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            rows.add(((android.widget.TextView) row.findViewById(com.miui.gallery.R.id.album_common_title)).getText() + " "
                    + ((android.widget.TextView) row.findViewById(com.miui.gallery.R.id.album_common_sub_title)).getText());
            assertTrue(row.findViewById(com.miui.gallery.R.id.album_common_cover) instanceof android.widget.ImageView);
        }
        // Rows are read in child order, and the subtitle holds only the bare count.
        assertEquals("[Camera 2, Messenger 1]", rows.toString());
    }

    /**
     * Each pass sleeps 20 ms and then idles the main looper, up to 250 passes; the final assert
     * passes once at least the given number of results arrived and reports the actual number.
     */
    private static void waitFor(List<?> seen, int size) throws InterruptedException {
        for (int i = 0; i < 250 && seen.size() < size; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("results: " + seen.size(), seen.size() >= size);
    }
}
