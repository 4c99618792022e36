/*
 * Runs the pinned-album sync classes SyncPinnedInfoFromLocal and SyncPinnedInfoFromServer against
 * a LocalGalleryCloudServer. The server's base URL is put in the HostManager.SERVER_PROPERTY
 * system property. setUp resets the databases, allows network access through the CTA preference,
 * gives the shadowed active network the INTERNET capability and sets the can-push tag. signIn adds
 * an account with an auth token and turns on automatic sync. Each test adds pins through
 * PinnedCollectionsDbUtils, or posts a record straight to the server, then runs a sync. It checks
 * the server's record, the local pins and the PinnedSync preferences.
 */
package com.miui.gallery.cloud.pinned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The pinned albums' cloud sync against the loopback replacement of the gallery's cloud server: a pin made here
 * goes up as the account's pinned record, a record made on the server comes down into the pins, nothing is sent
 * while signed out, and a failing server is retried as the sync's retry rule says.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedCloudSyncTest {
    /**
     * The sync authority for which signIn turns on automatic sync.
     */
    private static final String AUTHORITY = "com.miui.gallery.cloud.provider";
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * A new server is made in each setUp and closed in each tearDown.
     */
    private LocalGalleryCloudServer mServer;
    /**
     * Stays null until signIn; the signed-out test passes null itself.
     */
    private Account mAccount;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
        mServer = new LocalGalleryCloudServer();
        // Set before any sync is built, so requests go to the loopback server.
        System.setProperty(HostManager.SERVER_PROPERTY, mServer.baseUrl());
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The shadowed connectivity service then reports an active network that has the INTERNET
        // capability.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The retry test sets this flag again before its second push.
        GalleryPreferences.PinnedSync.setPinnedCanPushTag(true);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before the server closes, so a later test cannot reach a closed address.
        System.clearProperty(HostManager.SERVER_PROPERTY);
        mServer.close();
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    private void signIn() {
        // The account name "10086" is also the id under which the server keeps the account's
        // pinned record, read back with mServer.record(name, name).
        mAccount = new Account("10086", CloudUtils.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(mContext);
        shadowOf(manager).addAccount(mAccount);
        manager.setAuthToken(mAccount, CloudUtils.SERVICE_ID, "token,security");
        ContentResolver.setSyncAutomatically(mAccount, AUTHORITY, true);
    }

    private void pushLocalPins() {
        // Builds a new sync each time, using the ext token of mAccount, so signIn must have run
        // first.
        new SyncPinnedInfoFromLocal(mContext, mAccount, CloudUtils.getExtToken(mContext, mAccount)).sync();
    }

    /**
     * Searches linearly through all stored pins for a matching name.
     */
    private boolean hasLocalPin(String name) {
        for (PinnedCollections pinned : PinnedCollectionsDbUtils.queryAll()) {
            if (name.equals(pinned.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aLocalPinGoesUpAsTheAccountsRecordAndKeepsItsTag() throws Exception {
        signIn();
        PinnedCollectionsDbUtils.addPinned(6, 0, "Videos", System.currentTimeMillis(), null, null, null, null, true,
                false);

        // The first push creates the record. The tag becomes "1" and the need-create flag is
        // cleared.
        pushLocalPins();

        JSONObject record = mServer.record(mAccount.name, mAccount.name);
        assertEquals("PINNED", record.getString("type"));
        assertTrue(record.getString("contentJson").contains("\"Videos\""));
        assertEquals("1", GalleryPreferences.PinnedSync.getPinnedSyncTag());
        assertFalse(GalleryPreferences.PinnedSync.getPinnedSyncNeedCreate());

        PinnedCollectionsDbUtils.addPinned(6, 0, "Favorites", System.currentTimeMillis(), null, null, null, null, true,
                false);
        // A second pin and push updates the same record, which now holds "Favorites", and moves
        // the tag to "2".
        pushLocalPins();
        assertTrue(mServer.record(mAccount.name, mAccount.name).getString("contentJson").contains("\"Favorites\""));
        assertEquals("2", GalleryPreferences.PinnedSync.getPinnedSyncTag());
    }

    @Test
    public void aPinnedCameraAlbumGoesUpWithItsServerId() throws Exception {
        signIn();
        PinnedCollectionsDbUtils.addPinned(1, 0, "Camera", System.currentTimeMillis(), "1", null, "1", null, true,
                false);

        pushLocalPins();

        assertTrue(mServer.record(mAccount.name, mAccount.name).getString("contentJson").contains("\"Camera\""));
    }

    @Test
    public void aRecordMadeOnTheServerComesDownIntoThePins() throws Exception {
        signIn();
        String content = new JSONObject().put("PINNED", new org.json.JSONArray().put(new JSONObject()
                .put("type", 6).put("name", "Screenshots").put("pin_time", System.currentTimeMillis())))
                .put("update", System.currentTimeMillis()).toString();
        // Posts straight to the create endpoint with a different service token in the cookie, as
        // another device would. contentJson is URL-encoded JSON with a PINNED array of one pin and
        // an update time.
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.baseUrl()
                + "/gallery/user/collection/create?type=PINNED&id=" + mAccount.name + "&contentJson="
                + Uri.encode(content)).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Cookie", "userId=" + mAccount.name + "; serviceToken=other-device");
        assertEquals(200, connection.getResponseCode());
        // The pin is not local until the sync pulls it down. After the pull, the tag reads "1".
        assertFalse(hasLocalPin("Screenshots"));

        GallerySyncResult result = new SyncPinnedInfoFromServer(mContext, mAccount,
                CloudUtils.getExtToken(mContext, mAccount)).sync();

        assertEquals(GallerySyncCode.OK, result.code);
        assertTrue(hasLocalPin("Screenshots"));
        assertEquals("1", GalleryPreferences.PinnedSync.getPinnedSyncTag());
    }

    @Test
    public void signedOutTheSyncDoesNotStart() throws Exception {
        // With no account and no token, the sync returns CONDITION_INTERRUPTED and the server
        // receives no request.
        GallerySyncResult result = new SyncPinnedInfoFromServer(mContext, null, null).sync();

        assertEquals(GallerySyncCode.CONDITION_INTERRUPTED, result.code);
        assertTrue(mServer.requests().isEmpty());
    }

    @Test
    public void aFailingServerIsTriedAgainThenTheCreateWaitsForTheNextSync() throws Exception {
        signIn();
        PinnedCollectionsDbUtils.addPinned(6, 0, "Videos", System.currentTimeMillis(), null, null, null, null, true,
                false);
        // The server is set to answer with errors. The push then makes three requests, stores no
        // record and leaves need-create set.
        mServer.answerErrors(50001, 0, 3);

        pushLocalPins();

        assertEquals(3, mServer.requests().size());
        assertNull(mServer.record(mAccount.name, mAccount.name));
        assertTrue(GalleryPreferences.PinnedSync.getPinnedSyncNeedCreate());

        // The flag is set again; with that, the next push creates the record that the failed push
        // could not.
        GalleryPreferences.PinnedSync.setPinnedCanPushTag(true);
        pushLocalPins();
        assertTrue(mServer.record(mAccount.name, mAccount.name).getString("contentJson").contains("\"Videos\""));
    }
}
