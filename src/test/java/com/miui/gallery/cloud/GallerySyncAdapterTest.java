/*
 * Runs the gallery's sync end to end under Robolectric against an in-process server, with
 * HostManager.SERVER_PROPERTY set to that server's base URL. setUp resets the database and gallery
 * info, starts the server, sets the property, allows network use and gives the active network an
 * internet capability. tearDown clears the property and closes the server before resetting the
 * data again, so the next test starts without either. The signed-in test first creates a pinned
 * collection on the server over plain HTTP. It then checks the sync request and the service
 * wiring, calls the adapter directly and reads the pins back from the database. The signed-out
 * test depends on no account or token having been added within that test.
 */
package com.miui.gallery.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.SyncUtil;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The gallery's sync joined to the app: signed in, a sync request reaches the sync manager, the manifest's sync
 * service hands it the gallery's adapter, and the adapter's run brings a record made on the (loopback) server down
 * into the pins; signed out no sync is asked for and a run without the account's token sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GallerySyncAdapterTest {
    /**
     * The status lookups and the adapter run all key on this authority, so it must match the one
     * requestSync asks for.
     */
    private static final String AUTHORITY = "com.miui.gallery.cloud.provider";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private LocalGalleryCloudServer mServer;
    /**
     * The account name is also the userId in the cookie and the id in the create URL, so the
     * server files the seeded record under the user the adapter syncs.
     */
    private final Account mAccount = new Account("10086", CloudUtils.ACCOUNT_TYPE);

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
        mServer = new LocalGalleryCloudServer();
        // Points the cloud host at the loopback server; tearDown clears it again.
        System.setProperty(HostManager.SERVER_PROPERTY, mServer.baseUrl());
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        // The active network is given an internet capability so that connectivity checks during
        // the sync see a usable connection.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HostManager.SERVER_PROPERTY);
        mServer.close();
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    /**
     * Scans every pin row for an exact name match and returns false on an empty table.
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
    public void signedInASyncRunsTheAdaptersAndTheServersPinsComeDown() throws Exception {
        AccountManager manager = AccountManager.get(mContext);
        shadowOf(manager).addAccount(mAccount);
        // The token is stored under the gallery's service id; the signed-out test relies on there
        // being none.
        manager.setAuthToken(mAccount, CloudUtils.SERVICE_ID, "token,security");
        ContentResolver.setSyncAutomatically(mAccount, AUTHORITY, true);
        // The contentJson holds one PINNED entry named Screenshots, with the current time as both
        // pin_time and update.
        String content = new JSONObject().put("PINNED", new JSONArray().put(new JSONObject()
                .put("type", 6).put("name", "Screenshots").put("pin_time", System.currentTimeMillis())))
                .put("update", System.currentTimeMillis()).toString();
        // The record is made through the server's own HTTP endpoint with a different serviceToken
        // in the cookie, so before the sync it exists only on the server.
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.baseUrl()
                + "/gallery/user/collection/create?type=PINNED&id=" + mAccount.name + "&contentJson="
                + Uri.encode(content)).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Cookie", "userId=" + mAccount.name + "; serviceToken=other-device");
        assertEquals(200, connection.getResponseCode());

        SyncUtil.requestSync(mContext);
        // One request shows that requestSync asked the sync manager exactly once for this account
        // and authority, which needs the account and automatic sync set above.
        assertEquals(1, ShadowContentResolver.getStatus(mAccount, AUTHORITY).syncRequests);
        // The manifest must declare GallerySyncService for the SyncAdapter action in this package;
        // get(0) takes the first match.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(mContext.getPackageName()), 0);
        assertEquals(GallerySyncService.class.getName(), services.get(0).serviceInfo.name);
        // A non-null binder from onBind means the service hands out its adapter.
        assertNotNull(Robolectric.setupService(GallerySyncService.class).onBind(
                new Intent("android.content.SyncAdapter")));

        SyncResult syncResult = new SyncResult();
        // Robolectric never runs the scheduled sync, so the adapter's onPerformSync is called on
        // the test thread with no provider client and a fresh result.
        new GallerySyncAdapter(mContext).onPerformSync(mAccount, new Bundle(), AUTHORITY, null, syncResult);

        assertTrue(hasLocalPin("Screenshots"));
        assertFalse(syncResult.hasError());
    }

    @Test
    public void signedOutNoSyncIsAskedForAndARunWithoutTokenSendsNothing() {
        SyncUtil.requestSync(mContext);
        // Passing false asks for the status without creating one, so null means no sync was
        // requested for this account.
        assertEquals(null, ShadowContentResolver.getStatus(mAccount, AUTHORITY, false));

        SyncResult syncResult = new SyncResult();
        new GallerySyncAdapter(mContext).onPerformSync(mAccount, new Bundle(), AUTHORITY, null, syncResult);

        // The missing token is counted as one auth exception, and the server's request log stays
        // empty.
        assertEquals(1, syncResult.stats.numAuthExceptions);
        assertTrue(mServer.requests().isEmpty());
    }
}
