/*
 * Wraps the Google Photos backup client behind one process-wide instance that implements the same
 * interface, so callers use the wrapper in place of the library client. The wrapped client is
 * built lazily from the gallery's application context. The constructor and every interface method
 * run initClient first, so a client that could not be built earlier is attempted again on the next
 * call. Each override then forwards its arguments unchanged to the wrapped client and returns its
 * future, or returns nothing for void methods, adding no logic, threading or error handling of its
 * own.
 */
package com.miui.gallery.tripartiteprovided;

import android.app.Application;
import android.app.PendingIntent;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;

import com.google.android.libraries.photos.sdk.backup.ClientAppState;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosAppState;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApi;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupDeviceFoldersIntentInfo;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatus;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatusCallback;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosDeviceFolderInfo;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosDownloadFullFileCallback;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosStorageUpgradeOptions;
import com.google.common.util.concurrent.ListenableFuture;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;
import java.util.concurrent.Executor;

public class GoogleClientImpl implements GooglePhotosBackupApiClient {

    /**
     * Volatile so that the unlocked first null check in getSingleton sees a fully constructed
     * object written by another thread.
     */
    public static volatile GoogleClientImpl mInstance;
    /**
     * Library client that every call forwards to; stays null until GalleryApp supplies a context
     * and client creation succeeds.
     */
    public GooglePhotosBackupApiClient mGooglePhotosApiClient;

    /**
     * Double-checked locking: the first check skips the lock once an instance exists, and the
     * second check, under the class lock, stops two threads that both saw null from each creating
     * one.
     */
    public static GoogleClientImpl getSingleton() {
        if (mInstance == null) {
            synchronized (GoogleClientImpl.class) {
                if (mInstance == null) {
                    mInstance = new GoogleClientImpl();
                }
            }
        }
        return mInstance;
    }

    /**
     * Tries to build the client at once; if no context is available yet, the next interface call
     * tries again.
     */
    public GoogleClientImpl() {
        initClient();
    }

    /**
     * Once the client exists, the null check makes this return at once, so calling it before every
     * forward costs only a field read.
     */
    public void initClient() {
        if (mGooglePhotosApiClient == null) {
            try {
                // Without an application context no client is built, and the field stays null for
                // this call.
                if (GalleryApp.sGetAndroidContext() != null) {
                    // The context must be the Application object itself, since the cast fails for
                    // any other Context type.
                    mGooglePhotosApiClient = GooglePhotosBackupApi.getClient((Application) GalleryApp.sGetAndroidContext());
                }
            } catch (ExceptionInInitializerError e) {
                // A static-initialization failure inside the library is logged and swallowed so
                // that building the wrapper does not throw; the client field stays null.
                DefaultLogger.e("GoogleClientImpl", e);
            }
        }
    }


    @Override
    public ListenableFuture<Void> cancelDownload(int i) {
        initClient();
        return mGooglePhotosApiClient.cancelDownload(i);
    }

    /**
     * The result is reported through the given callback, run on the given executor; the three
     * strings pass through in the same order.
     */
    @Override
    public void downloadFullFile(GooglePhotosDownloadFullFileCallback googlePhotosDownloadFullFileCallback, Executor executor, String s,
                                 String s1, String s2) {
        initClient();
        mGooglePhotosApiClient.downloadFullFile(googlePhotosDownloadFullFileCallback, executor, s, s1, s2);
    }

    @Override
    public ListenableFuture<FavoriteResult> favorite(List<String> list) {
        initClient();
        return mGooglePhotosApiClient.favorite(list);
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToDisplayBackupStatusInPhotos() {
        // Like the other intent getters below, this only returns a future of a PendingIntent built
        // by the library; nothing is sent or launched here.
        initClient();
        return mGooglePhotosApiClient.getIntentToDisplayBackupStatusInPhotos();
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToGrantConnectionConsentInPhotos(String s) {
        initClient();
        return mGooglePhotosApiClient.getIntentToGrantConnectionConsentInPhotos(s);
    }

    @Override
    public ListenableFuture<GooglePhotosBackupDeviceFoldersIntentInfo> getIntentToOpenBackupSettingsForDeviceFoldersInPhotos(List<GooglePhotosDeviceFolderInfo> list, String s) {
        initClient();
        return mGooglePhotosApiClient.getIntentToOpenBackupSettingsForDeviceFoldersInPhotos(list, s);
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToOpenBackupSettingsInPhotos() {
        initClient();
        return mGooglePhotosApiClient.getIntentToOpenBackupSettingsInPhotos();
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToOpenConnectionPromoInPhotos() {
        initClient();
        return mGooglePhotosApiClient.getIntentToOpenConnectionPromoInPhotos();
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToOpenPendingBackupMediaViewInPhotos() {
        initClient();
        return mGooglePhotosApiClient.getIntentToOpenPendingBackupMediaViewInPhotos();
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToOpenQuotaManagementToolInPhotos() {
        initClient();
        return mGooglePhotosApiClient.getIntentToOpenQuotaManagementToolInPhotos();
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToUpgradeStorageInPhotos(GooglePhotosStorageUpgradeOptions googlePhotosStorageUpgradeOptions) {
        initClient();
        return mGooglePhotosApiClient.getIntentToUpgradeStorageInPhotos(googlePhotosStorageUpgradeOptions);
    }

    @Override
    public ListenableFuture<AssetFileDescriptor> getMediaPreview(String s, PreviewSize previewSize) {
        initClient();
        return mGooglePhotosApiClient.getMediaPreview(s, previewSize);
    }

    @Override
    public ListenableFuture<PendingIntent> getPermanentDeleteConfirmationDialog(List<String> list, Bundle bundle) {
        // The id list and the Bundle go straight to the library together.
        initClient();
        return mGooglePhotosApiClient.getPermanentDeleteConfirmationDialog(list, bundle);
    }

    @Override
    public ListenableFuture<GooglePhotosBackupStatus> getPhotosBackupStatus() {
        initClient();
        return mGooglePhotosApiClient.getPhotosBackupStatus();
    }

    @Override
    public ListenableFuture<Integer> getTrashRetentionPolicyDays() {
        initClient();
        return mGooglePhotosApiClient.getTrashRetentionPolicyDays();
    }

    @Override
    public ListenableFuture<Boolean> hasUserGrantedConnectionConsentInPhotos() {
        initClient();
        return mGooglePhotosApiClient.hasUserGrantedConnectionConsentInPhotos();
    }

    @Override
    public void logImpression(ImpressionEnum impressionEnum) {
        initClient();
        mGooglePhotosApiClient.logImpression(impressionEnum);
    }

    @Override
    public ListenableFuture<MoveToTrashResult> moveToTrash(List<String> list) {
        initClient();
        return mGooglePhotosApiClient.moveToTrash(list);
    }

    @Override
    public ListenableFuture<Boolean> permanentDelete(List<String> list) {
        initClient();
        return mGooglePhotosApiClient.permanentDelete(list);
    }

    @Override
    public ListenableFuture<Boolean> permanentDeleteWithRetry(List<String> list) {
        initClient();
        // Forwards to the library's retrying variant; any retry behaviour lives in the library,
        // not in this wrapper.
        return mGooglePhotosApiClient.permanentDeleteWithRetry(list);
    }

    @Override
    public ListenableFuture<QueryPermanentDeletedMediaResult> queryPermanentDeletedMedia(byte[] bytes) {
        initClient();
        // This method neither copies nor checks the byte array; the caller's array reference is
        // handed over as is.
        return mGooglePhotosApiClient.queryPermanentDeletedMedia(bytes);
    }

    @Override
    public ListenableFuture<RestoreFromTrashResult> restoreFromTrash(List<String> list) {
        initClient();
        return mGooglePhotosApiClient.restoreFromTrash(list);
    }

    @Override
    public ListenableFuture<Boolean> shouldConnectToPhotos() {
        initClient();
        return mGooglePhotosApiClient.shouldConnectToPhotos();
    }

    @Override
    public ListenableFuture<UnfavoriteResult> unfavorite(List<String> list) {
        initClient();
        return mGooglePhotosApiClient.unfavorite(list);
    }

    @Override
    public ListenableFuture<GooglePhotosAppState> verifyAppState(ClientAppState clientAppState) {
        initClient();
        return mGooglePhotosApiClient.verifyAppState(clientAppState);
    }

    @Override
    public ListenableFuture<QueryMediaResult> queryMedia(byte[] bytes) {
        initClient();
        return mGooglePhotosApiClient.queryMedia(bytes);
    }

    @Override
    public void clearGooglePhotosBackupStatusCallback() {
        initClient();
        // Setting and clearing both go to the same wrapped client, which is never replaced once
        // built, so this clears the callback registered through
        // setGooglePhotosBackupStatusCallback.
        mGooglePhotosApiClient.clearGooglePhotosBackupStatusCallback();
    }

    @Override
    public void setGooglePhotosBackupStatusCallback(GooglePhotosBackupStatusCallback googlePhotosBackupStatusCallback, Executor executor) {
        initClient();
        mGooglePhotosApiClient.setGooglePhotosBackupStatusCallback(googlePhotosBackupStatusCallback, executor);
    }

}
