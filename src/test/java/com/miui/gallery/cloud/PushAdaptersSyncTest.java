/*
 * Each test prepares local state that carries a pending-change mark, runs one sync through
 * CloudSyncTestSupport, and checks both the loopback server's stores and whether the local mark
 * was cleared. The helpers insert rows through the content provider: an album the server already
 * knows, shared albums with a chosen localFlag, and shared photos. Cards are added through
 * CardManager. setUp and tearDown reset the entity manager as well as starting and stopping the
 * server, so entities from one test don't carry into the next. The signed-out tests skip signIn
 * and expect no request at all and the mark left in place.
 */
package com.miui.gallery.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.cloud.baby.BabyInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.BabyInfoUtils;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.json.JSONObject;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The push adapters that the gallery's sync runs after the media push, against the loopback cloud server: a change
 * made here goes up on the next sync and loses its mark; signed out nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAdaptersSyncTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Account mAccount = CloudSyncTestSupport.ACCOUNT;
    private LocalGalleryCloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudSyncTestSupport.startServer(mContext);
        // Cards live in the entity manager, so it is reset alongside the server.
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        CloudSyncTestSupport.stopServer(mServer);
        DataLayerTestSupport.resetEntityManager();
    }

    private void signIn() {
        CloudSyncTestSupport.signIn(mContext, true);
    }

    private SyncResult sync() {
        return CloudSyncTestSupport.sync(mContext, new Bundle());
    }

    /**
     * With localFlag 0 and a serverId, the album itself has nothing pending, and the baby info is
     * filed on the server under that id (900 in the tests).
     */
    private long syncedAlbum(String serverId) {
        ContentValues album = new ContentValues();
        album.put("name", "Baby");
        album.put("localFlag", 0);
        album.put("serverId", serverId);
        return ContentUris.parseId(mContext.getContentResolver().insert(GalleryContract.Album.URI, album));
    }

    /**
     * The tests look in this column for the ",22," entry that saveInfo2Db adds and a successful
     * sync removes.
     */
    private static String editedColumns(long albumId) {
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT editedColumns FROM album WHERE _id = ?", new Object[]{albumId})) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /**
     * A localFlag of 0 gives a joined album and 2 one marked to leave; for example, leaving
     * "20002-888" ends with the server listing "888", the part after the dash.
     */
    private long shareAlbum(String albumId, int localFlag) {
        ContentValues album = new ContentValues();
        album.put("albumId", albumId);
        album.put("fileName", "Trip");
        album.put("localFlag", localFlag);
        return ContentUris.parseId(mContext.getContentResolver().insert(GalleryContract.ShareAlbum.OTHER_SHARE_URI, album));
    }

    /**
     * Returns null when no share image row has that id.
     */
    private String shareImageValue(long id, String column) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.ShareImage.SHARE_URI,
                new String[]{column}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Only the name and birthday are checked after the sync.
     */
    private static BabyInfo babyInfo() {
        return new BabyInfo("Mia", "2024-3-7", "female", "mother", null, null, true, 0);
    }

    /**
     * Fails the test at once if CardManager refuses the card; the returned card carries its row id
     * for later lookups.
     */
    private static Card card(String title) {
        Card card = new Card();
        card.setTitle(title);
        card.setCreateTime(System.currentTimeMillis());
        card.setSelectedMediaSha1s(Arrays.asList("a1", "b2"), "test");
        assertTrue(CardManager.getInstance().addCard(card));
        return card;
    }

    @Test
    public void aNewCardGoesUpAndARemovedOneIsDeletedOnTheServer() throws Exception {
        signIn();
        Card card = card("Summer");

        assertFalse(sync().hasError());

        List<JSONObject> cards = mServer.cards(mAccount.name);
        assertEquals(1, cards.size());
        assertEquals("Summer", cards.get(0).getJSONObject("content").getString("title"));
        // The card is read back from the entity manager to see the server id written onto it.
        Card synced = GalleryEntityManager.getInstance().find(Card.class, card.getRowId());
        assertEquals(cards.get(0).getString("id"), synced.getServerId());

        // After a local delete the next sync removes the card from the server, and the local row
        // is gone as well.
        CardManager.getInstance().delete(synced, false);
        assertFalse(sync().hasError());

        assertTrue(mServer.cards(mAccount.name).isEmpty());
        assertEquals(null, GalleryEntityManager.getInstance().find(Card.class, card.getRowId()));
    }

    @Test
    public void aPhotoAddedToASharedAlbumGoesUpAndALeftAlbumIsLeftOnTheServer() throws Exception {
        signIn();
        long albumId = shareAlbum("20001-777", 0);
        long leftId = shareAlbum("20002-888", 2);
        byte[] bytes = "a photo for the shared album".getBytes();
        java.io.File file = java.io.File.createTempFile("IMG_SHARE", ".jpg");
        java.nio.file.Files.write(file.toPath(), bytes);
        ContentValues photo = new ContentValues();
        photo.put("localFile", file.getPath());
        photo.put("fileName", file.getName());
        photo.put("sha1", com.miui.gallery.util.FileUtils.getSha1(file.getPath()));
        photo.put("size", bytes.length);
        photo.put("mimeType", "image/jpeg");
        // A localFlag of 7, with localGroupId set to the shared album's row id, is the state the
        // sharer push picks up in this test.
        photo.put("serverType", 1);
        photo.put("localFlag", 7);
        photo.put("localGroupId", albumId);
        long photoId = ContentUris.parseId(mContext.getContentResolver().insert(GalleryContract.ShareImage.SHARE_URI, photo));
        // the sharer's push runs at the background priority: on an unmetered network, off the charger where the
        // settings allow it
        com.miui.gallery.preference.GalleryPreferences.Sync.setPowerCanSync(true);
        // Both the legacy active NetworkInfo (connected Wi-Fi) and the active network's
        // capabilities are set, so checks of either kind see a connected Wi-Fi network.
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

        assertFalse(sync().hasError());

        // The upload writes a shareId onto the row, which is used to find the shared media on the
        // server.
        String shareId = shareImageValue(photoId, "shareId");
        assertTrue(mServer.requests().contains("/gallery/share/media/create/20001-777"));
        // The server holds the shared photo's bytes under the sha1 it recorded, and the row ends
        // up custom.
        assertArrayEquals(bytes, mServer.file(mServer.sharedMedia(shareId).getString("sha1")));
        assertEquals("custom", shareImageValue(photoId, "serverStatus"));
        // Only the album marked with flag 2 is left; the joined one is untouched.
        assertEquals(Arrays.asList("888"), mServer.exitedAlbums());
        // Once the server accepts the exit, the left album's row is removed locally.
        try (Cursor left = mContext.getContentResolver().query(GalleryContract.ShareAlbum.OTHER_SHARE_URI, null,
                "_id = ?", new String[]{String.valueOf(leftId)}, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void aLeftAlbumThatTheServerRefusesKeepsItsMark() {
        signIn();
        long leftId = shareAlbum("20003-999", 2);
        // With the server refusing, the exit is not recorded there.
        mServer.answerErrors(50000, -1, 1);

        // No error state is asserted for this sync; only the server log and the row are checked.
        sync();

        assertTrue(mServer.exitedAlbums().isEmpty());
        try (Cursor left = mContext.getContentResolver().query(GalleryContract.ShareAlbum.OTHER_SHARE_URI,
                new String[]{"localFlag"}, "_id = ?", new String[]{String.valueOf(leftId)}, null)) {
            assertTrue(left.moveToFirst());
            // The flag stays at 2, so a later sync would try the exit again.
            assertEquals(2, left.getInt(0));
        }
    }

    @Test
    public void signedOutACardIsNotSent() {
        Card card = card("Winter");

        sync();

        assertTrue(mServer.requests().isEmpty());
        // The card still exists locally but never received a server id.
        assertEquals(null, GalleryEntityManager.getInstance().find(Card.class, card.getRowId()).getServerId());
    }

    @Test
    public void aBabyInfoChangeGoesUpOnTheNextSync() throws Exception {
        signIn();
        long albumId = syncedAlbum("900");
        // The album's row id is passed as a string; this is what adds the ",22," entry.
        BabyInfoUtils.Companion.saveInfo2Db(babyInfo(), null, null, String.valueOf(albumId), null);
        assertTrue(editedColumns(albumId).contains(",22,"));

        assertFalse(sync().hasError());

        JSONObject sent = new JSONObject(mServer.babyInfo(mAccount.name, "900"));
        assertEquals("Mia", sent.getString("name"));
        assertEquals("2024-3-7", sent.getString("birthday"));
        // The entry is gone once the server has the info.
        assertFalse(editedColumns(albumId).contains(",22,"));
    }

    @Test
    public void signedOutABabyInfoChangeIsNotSent() {
        long albumId = syncedAlbum("901");
        BabyInfoUtils.Companion.saveInfo2Db(babyInfo(), null, null, String.valueOf(albumId), null);

        sync();

        assertTrue(mServer.requests().isEmpty());
        // Signed out, the entry stays so the change can go up later.
        assertTrue(editedColumns(albumId).contains(",22,"));
    }
}
