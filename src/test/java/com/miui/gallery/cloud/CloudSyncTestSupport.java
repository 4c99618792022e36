/*
 * Shared static helpers for the cloud tests. startServer and stopServer bracket a loopback cloud
 * server: a system property points HostManager at the server's base URL, and the database is reset
 * on both sides. signIn registers the test account with its token. sync runs one pass of the
 * gallery sync adapter, and load turns the downloader's callback into a blocking call that returns
 * the outcome.
 */
package com.miui.gallery.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.net.Uri;
import com.miui.gallery.sdk.download.DownloadOptions;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.ImageDownloader;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadedItem;
import com.miui.gallery.sdk.download.listener.DownloadListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * What the cloud tests share: a fresh database and the loopback cloud server that the setting points the client
 * at, with network and consent; the test account signed in; one run of the gallery's sync adapter.
 */
public final class CloudSyncTestSupport {
    /**
     * The authority used both to turn on the account's sync and to run the sync adapter.
     */
    public static final String AUTHORITY = "com.miui.gallery.cloud.provider";
    /**
     * The fixed test account; tests also use it to set user data on it.
     */
    public static final Account ACCOUNT = new Account("10086", CloudUtils.ACCOUNT_TYPE);

    /**
     * Only static helpers, so no instances.
     */
    private CloudSyncTestSupport() {
    }

    public static LocalGalleryCloudServer startServer(Context context) throws Exception {
        // The reset comes first, so the client starts with no local rows before it meets the new
        // server.
        DataLayerTestSupport.resetDatabase();
        LocalGalleryCloudServer server = new LocalGalleryCloudServer();
        // Points the client at the loopback server through a system property, which must be
        // cleared again in stopServer.
        System.setProperty(HostManager.SERVER_PROPERTY, server.baseUrl());
        // Grants network consent and an internet-capable active network, so the client can use the
        // network.
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return server;
    }

    public static void stopServer(LocalGalleryCloudServer server) throws Exception {
        // The property is cleared before the server closes, so later code is not pointed at a dead
        // address.
        System.clearProperty(HostManager.SERVER_PROPERTY);
        server.close();
        DataLayerTestSupport.resetDatabase();
    }

    /** Adds the account with its gallery token; syncOn also turns its gallery sync on. */
    public static void signIn(Context context, boolean syncOn) {
        AccountManager manager = AccountManager.get(context);
        shadowOf(manager).addAccount(ACCOUNT);
        // Stores a fixed auth token under the gallery service id for the test account.
        manager.setAuthToken(ACCOUNT, CloudUtils.SERVICE_ID, "token,security");
        if (syncOn) {
            ContentResolver.setSyncAutomatically(ACCOUNT, AUTHORITY, true);
        }
    }

    public static SyncResult sync(Context context, Bundle extras) {
        SyncResult syncResult = new SyncResult();
        // Runs the adapter directly on the caller's thread with no provider client. The caller
        // reads the outcome from the returned SyncResult.
        new GallerySyncAdapter(context).onPerformSync(ACCOUNT, extras, AUTHORITY, null, syncResult);
        return syncResult;
    }

    /** Downloads the origin of the uri through ImageDownloader: its file path, or the failure code. */
    public static Object loadOrigin(Uri uri) throws InterruptedException {
        return load(uri, DownloadType.ORIGIN);
    }

    /** Downloads the uri's file of the type through ImageDownloader: its file path, or the failure code. */
    public static Object load(Uri uri, DownloadType type) throws InterruptedException {
        // Written from the listener and read once the latch opens; the atomic reference makes the
        // value visible across threads.
        AtomicReference<Object> outcome = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ImageDownloader.getInstance().load(uri, type, new DownloadOptions.Builder().build(),
                new DownloadListener() {
                    @Override
                    public void onDownloadSuccess(Uri u, DownloadType t, DownloadedItem item) {
                        // On success the outcome is the downloaded file's path, a String.
                        outcome.set(item.getFilePath());
                        done.countDown();
                    }

                    @Override
                    public void onDownloadFail(Uri u, DownloadType t, DownloadFailReason reason) {
                        // On failure the outcome is the reason's code, so callers tell the two
                        // outcomes apart by type.
                        outcome.set(reason.getCode());
                        done.countDown();
                    }
                });
        // Fails the test if neither callback arrives within twenty seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return outcome.get();
    }
}
