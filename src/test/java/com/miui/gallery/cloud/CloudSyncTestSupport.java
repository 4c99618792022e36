package com.miui.gallery.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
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
    public static final String AUTHORITY = "com.miui.gallery.cloud.provider";
    public static final Account ACCOUNT = new Account("10086", CloudUtils.ACCOUNT_TYPE);

    private CloudSyncTestSupport() {
    }

    public static LocalGalleryCloudServer startServer(Context context) throws Exception {
        DataLayerTestSupport.resetDatabase();
        LocalGalleryCloudServer server = new LocalGalleryCloudServer();
        System.setProperty(HostManager.SERVER_PROPERTY, server.baseUrl());
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return server;
    }

    public static void stopServer(LocalGalleryCloudServer server) throws Exception {
        System.clearProperty(HostManager.SERVER_PROPERTY);
        server.close();
        DataLayerTestSupport.resetDatabase();
    }

    /** Adds the account with its gallery token; syncOn also turns its gallery sync on. */
    public static void signIn(Context context, boolean syncOn) {
        AccountManager manager = AccountManager.get(context);
        shadowOf(manager).addAccount(ACCOUNT);
        manager.setAuthToken(ACCOUNT, CloudUtils.SERVICE_ID, "token,security");
        if (syncOn) {
            ContentResolver.setSyncAutomatically(ACCOUNT, AUTHORITY, true);
        }
    }

    public static SyncResult sync(Context context, Bundle extras) {
        SyncResult syncResult = new SyncResult();
        new GallerySyncAdapter(context).onPerformSync(ACCOUNT, extras, AUTHORITY, null, syncResult);
        return syncResult;
    }
}
