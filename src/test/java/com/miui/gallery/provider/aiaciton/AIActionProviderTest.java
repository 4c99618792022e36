/*
 * Calls the AI action provider's execute_action method as the assistant app through
 * DataLayerTestSupport.callAs and checks the code returned at once and the final result sent back
 * later. Each request carries a type string naming the action, a JSON "in" argument, a request id
 * prefixed with the run number, and a callback URI. The final result reaches CallbackProvider's
 * call method as action_result and is put on the shared RESULTS queue; result() polls that queue
 * until it finds a result whose response id has this run's prefix. setUp clears the queue,
 * advances the run number, registers the media store and callback providers and grants the
 * permission; tearDown waits on the work thread before resetting.
 */
package com.miui.gallery.provider.aiaciton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.miui.gallery.activity.EmptyActivity;
import com.miui.gallery.lifecycle.GalleryAppLifecycle;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The assistant's actions (album_create, move_medias_to_album, album_match) as the assistant app calls them on
 * the AI action provider; the final result comes back through the assistant's callback provider.
 */
@RunWith(RobolectricTestRunner.class)
public class AIActionProviderTest {
    /**
     * Every execute_action call goes to this authority.
     */
    private static final Uri URI = Uri.parse("content://com.miui.gallery.provider.aiaction");
    /**
     * Only this package is answered; the same request from another package returns null.
     */
    private static final String ASSISTANT = "com.xiaomi.aicr";
    /**
     * setUp grants this permission, and one test denies it to show the call is then refused.
     */
    private static final String PERMISSION = "hyperos.permission.READ_AIACTION";
    private static final int UID = 10150;
    private static final String CALLBACK = "com.xiaomi.aicr.test.callback";
    /**
     * The queue is static because Robolectric creates CallbackProvider itself, and the nested
     * class has no test instance to write into; a blocking queue lets result() wait with a
     * timeout.
     */
    private static final BlockingQueue<Bundle> RESULTS = new LinkedBlockingQueue<>();
    /** Each test's requests carry its own id, so that a late result of another test is passed over. */
    private static int sRun;

    /** The assistant's side: records each result the gallery sends back. */
    public static class CallbackProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only action_result calls are recorded, and their extras go on the queue as received.
            if ("action_result".equals(method)) {
                RESULTS.add(extras);
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            // onCreate must return true for the provider to count as loaded.
            return true;
        }

        /**
         * The CRUD methods are inert stubs, since the gallery reaches this provider only through
         * call.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        // Clearing drops results already queued, but a late result of an earlier test can still
        // arrive, which is why ids also carry sRun.
        RESULTS.clear();
        // The first test run gets 1, the second 2, and so on; action() and result() both read this
        // value.
        sRun++;
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(CallbackProvider.class, CALLBACK);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
    }

    @After
    public void tearDown() throws Exception {
        // The wait comes before the resets so the database is not reset while a queued action may
        // still be working.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    private static Bundle action(String caller, String name, String in) throws Exception {
        Bundle input = new Bundle();
        // The action name goes inside the brackets, e.g. "album_create" gives
        // "...[com.miui.gallery/gallery/album_create]:0:1.0".
        input.putString("type", "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/" + name + "]:0:1.0");
        input.putString("in", in);
        // In the third test run this is, e.g., "3:album_create"; result() matches on the "3:"
        // prefix.
        input.putString("action_request_id", sRun + ":" + name);
        input.putString("action_callback_uri", "content://" + CALLBACK);
        // The returned Bundle is null when the call is refused, which the permission test asserts.
        return DataLayerTestSupport.callAs(URI, UID, caller, "execute_action", null, input);
    }

    /** The code that the call returns at once. */
    private static int code(String name, String in) throws Exception {
        // The immediate code is the target_code inside the JSON string under target_out.
        return new JSONObject(action(ASSISTANT, name, in).getString("target_out")).getInt("target_code");
    }

    /** The final result that the assistant is sent back (its out, with the code as "status"). */
    private static JSONObject result() throws Exception {
        Bundle result;
        // Each poll waits up to 20 seconds, and a null result fails the test. A result of another
        // run, e.g. "2:album_create" in run 3, is skipped and the loop polls again.
        do {
            result = RESULTS.poll(20, TimeUnit.SECONDS);
            assertTrue("no result sent back", result != null);
        } while (!result.getString("target_response_id").startsWith(sRun + ":"));
        return new JSONObject(result.getString("target_out"));
    }

    private static String albums() {
        // Names are joined with ';' in _id order, so a check like contains("Trip;") matches a
        // whole album name ending there.
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(GalleryContract.Album.URI,
                new String[]{"name"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                names.append(cursor.getString(0)).append(';');
            }
        }
        return names.toString();
    }

    @Test
    public void theAssistantMakesAnAlbumMovesPhotosIntoItAndFindsIt() throws Exception {
        long first = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        long second = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_2.jpg", "2021:01:02 03:04:05");

        // The call itself returns 0; the album's id only arrives in the final result.
        assertEquals(0, code("album_create", "{\"type\":0,\"albumName\":\"Trip\"}"));
        JSONObject created = result();
        assertEquals(0, created.getInt("status"));
        String albumId = created.getString("albumId");
        assertTrue(albums().contains("Trip;"));

        // The first media id is sent as a JSON number and the second as a string, and the move
        // succeeds with both.
        assertEquals(0, code("move_medias_to_album",
                "{\"albumId\":\"" + albumId + "\",\"mediaIds\":[" + first + ",\"" + second + "\"]}"));
        JSONObject moved = result();
        assertEquals(0, moved.getInt("status"));
        assertEquals("Trip", moved.getString("album_name"));
        // Both photos' cloud rows must now hold the new album id, and each file must exist in a
        // folder ending in /Trip.
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT localFile FROM cloud WHERE localGroupId = ? ORDER BY localFile", new Object[]{albumId})) {
            assertEquals(2, cursor.getCount());
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                assertTrue(file + " moved", file.isFile() && file.getParent().endsWith("/Trip"));
            }
        }

        assertEquals(0, code("album_match", "{\"album_name\":\"Trip\"}"));
        JSONObject matched = result();
        // A found album comes back with status 200; a name that matches nothing gives -200, as the
        // next test shows.
        assertEquals(200, matched.getInt("status"));
        assertEquals(albumId, matched.getString("albumId"));
    }

    @Test
    public void anotherAppOrACallerWithoutThePermissionGetsNothing() throws Exception {
        assertNull(action("com.example.other", "album_create", "{\"type\":0,\"albumName\":\"Trip\"}"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSION);
        assertNull(action(ASSISTANT, "album_create", "{\"type\":0,\"albumName\":\"Trip\"}"));
        assertTrue(!albums().contains("Trip;"));
        // No result with this run's prefix was sent back for either refused call.
        assertTrue(RESULTS.stream().noneMatch(sent -> sent.getString("target_response_id").startsWith(sRun + ":")));
    }

    @Test
    public void badOrMissingArgumentsAreRefusedWithMinusTwo() throws Exception {
        long photo = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        // Each bad input is refused at once with -2: a missing name, missing or empty mediaIds, a
        // non-numeric album id or media id, a missing album_name, or an "in" that is not JSON.
        assertEquals(-2, code("album_create", "{\"type\":0}"));
        assertEquals(-2, code("move_medias_to_album", "{\"albumId\":\"1\"}"));
        assertEquals(-2, code("move_medias_to_album", "{\"albumId\":\"1\",\"mediaIds\":[]}"));
        assertEquals(-2, code("move_medias_to_album", "{\"albumId\":\"x\",\"mediaIds\":[" + photo + "]}"));
        assertEquals(-2, code("move_medias_to_album", "{\"albumId\":\"1\",\"mediaIds\":[\"one\"]}"));
        assertEquals(-2, code("album_match", "{}"));
        assertEquals(-2, code("album_match", "not json"));
        // Each of the seven refusals above also sends a final result with status -2, so exactly
        // seven are read.
        for (int i = 0; i < 7; i++) {
            assertEquals(-2, result().getInt("status"));
        }
        assertEquals(0, code("album_match", "{\"album_name\":\"Nowhere\"}"));
        assertEquals(-200, result().getInt("status"));
        // An album that is not there: the move fails as a whole.
        assertEquals(-14, code("move_medias_to_album", "{\"albumId\":\"424242\",\"mediaIds\":[" + photo + "]}"));
        assertEquals(-14, result().getInt("status"));
    }

    @Test
    public void anAlbumNameThatIsInvalidOrTakenMakesNoAlbum() throws Exception {
        // A name starting with a dot, one containing a slash, or one of only spaces gives -11.
        assertEquals(-11, code("album_create", "{\"type\":0,\"albumName\":\".hidden\"}"));
        assertEquals(-11, code("album_create", "{\"type\":0,\"albumName\":\"a/b\"}"));
        assertEquals(-11, code("album_create", "{\"type\":0,\"albumName\":\"   \"}"));
        String before = albums();
        assertEquals(0, code("album_create", "{\"type\":0,\"albumName\":\"Trip\"}"));
        // The second create of the same name gives -10, and the album list gains exactly one
        // "Trip".
        assertEquals(-10, code("album_create", "{\"type\":0,\"albumName\":\"Trip\"}"));
        assertEquals(before + "Trip;", albums());
    }

    @Test
    public void thePhotoPageActionsNeedTheGalleryInFrontAndAPhotoPage() throws Exception {
        // Activities of earlier tests' apps are never stopped: this app starts with none.
        Field started = GalleryAppLifecycle.class.getDeclaredField("mStartedCount");
        started.setAccessible(true);
        started.setInt(GalleryAppLifecycle.getInstance(), 0);
        // With no activity started, even an unknown action name gives -3.
        assertEquals(-3, code("unknown", "{}"));
        ActivityController<EmptyActivity> front = Robolectric.buildActivity(EmptyActivity.class).setup();
        // Once an activity is started, an unknown name gives -1 instead.
        assertEquals(-1, code("unknown", "{}"));
        // With EmptyActivity in front, which is not a photo page, the photo page actions still
        // give -3.
        assertEquals(-3, code("photo_page_delete", "{\"type\":0}"));
        Bundle path = action(ASSISTANT, "photo_page_get", null);
        // For photo_page_get the code is read straight from the returned Bundle, not from
        // target_out.
        assertEquals(-3, path.getInt("target_code"));
        // After the only activity stops, an unknown name gives -3 again.
        front.pause().stop();
        assertEquals(-3, code("unknown", "{}"));
        front.destroy();
    }
}
