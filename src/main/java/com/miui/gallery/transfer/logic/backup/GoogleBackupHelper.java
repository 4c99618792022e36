/*
 * Tracks whether Google Photos backup can be used, has the user's consent and is turned on, and
 * opens Photos screens from pending intents the backup SDK supplies. getBackupStatus starts a
 * refresh that runs through three asynchronous stages: app-state check, consent check, then backup
 * status. Each stage's callback runs on a background executor, and the stages report their outcome
 * through changeBackupStatus. changeBackupStatus caches the result, clears the in-refresh flag and
 * the one-shot callbacks, and posts notifications to the main thread. The jump methods ask the
 * client for a PendingIntent and launch it from a weakly held activity, falling back to a toast or
 * a dialog when that fails.
 */
package com.miui.gallery.transfer.logic.backup;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.android.libraries.photos.sdk.backup.ClientAppState;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosAppState;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiException;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupDeviceFoldersIntentInfo;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatus;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatusCallback;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosDeviceFolderInfo;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosStorageUpgradeOptions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.base.syncstate.google.GoogleSyncStateImpl;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.transfer.GoogleSyncRouting;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.tripartiteprovided.GoogleClientImpl;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Process-wide singleton. Its two SDK status-callback overrides only log, so mCacheBackupInfo
 * changes only through refreshes started by getBackupStatus.
 */
public class GoogleBackupHelper implements GooglePhotosBackupStatusCallback {
    private static final String TAG = "GoogleBackupHelper";

    // Backup status types
    private static final int BACKUP_UNKNOWN = 1;
    /**
     * TO_GRANT means the consent check returned false. TO_OPEN means consent is granted but backup
     * is off, or the status query failed. OPEN means backup is enabled. TO_DOWNLOAD_MARKETS and
     * TO_UPDATE carry the store intent from verifyAppState. ERR_UNKNOWN covers every other
     * outcome. No refresh ever produces BACKUP_UNKNOWN, so it only marks "never refreshed".
     */
    private static final int BACKUP_TO_GRANT = 2;
    private static final int BACKUP_OPEN = 4;
    private static final int BACKUP_TO_OPEN = 5;
    private static final int BACKUP_TO_DOWNLOAD_MARKETS = 6;
    private static final int BACKUP_TO_UPDATE = 7;
    private static final int BACKUP_ERR_UNKNOWN = 8;

    /**
     * volatile so the unlocked first check in getSingleton never sees a partly constructed
     * instance.
     */
    private volatile static GoogleBackupHelper singleton;
    /**
     * Guards mCallBackList, isInRefresh and mCacheBackupInfo inside getBackupStatus and
     * changeBackupStatus. getSingleton and destroy lock the class object instead.
     */
    private final static Object sSync = new Object();
    /**
     * One-shot callbacks waiting on the current refresh. changeBackupStatus empties this list
     * after every result, so each callback fires at most once.
     */
    private final List<BackupStatusCallBack> mCallBackList = new ArrayList<>();
    /**
     * Long-lived listeners added by registerChangeListener. They are told only when the status
     * type actually changes.
     */
    private final List<BackupStatusCallBack> mObserverList = new ArrayList<>();
    private GoogleClientImpl mPhotosBackupApiClient;
    private ClientAppState mClientAppState;
    /**
     * Stays true from the start of a refresh until changeBackupStatus runs. While it is set,
     * further requests join the running refresh instead of starting a second SDK chain.
     */
    private boolean isInRefresh = false;
    /**
     * Starts at BACKUP_UNKNOWN, which jumpToGooglePhotosForOutSide treats as "refresh first, then
     * route".
     */
    private GoogleBackupInfo mCacheBackupInfo = new GoogleBackupInfo(BACKUP_UNKNOWN, null);

    /**
     * Called on the main handler thread, for both one-shot callbacks and observers.
     */
    public interface BackupStatusCallBack {
        void backupStatusCallback(GoogleBackupInfo backupInfo);
    }

    /**
     * Only on global builds does construction create the client and start the first refresh.
     * Elsewhere the client is created later, by the first method that calls init.
     */
    private GoogleBackupHelper() {
        if (BuildUtil.isGlobal()) {
            init();
            getBackupStatus(null);
        }
    }

    /**
     * Double-checked locking. On global builds the first call also starts a background status
     * refresh through the constructor.
     */
    public static GoogleBackupHelper getSingleton() {
        if (singleton == null) {
            synchronized (GoogleBackupHelper.class) {
                if (singleton == null) {
                    singleton = new GoogleBackupHelper();
                }
            }
        }
        return singleton;
    }


    /**
     * Idempotent: each field is filled only while it is still null. If building ClientAppState
     * throws, the field stays null and the next init retries. Until a retry succeeds, a refresh
     * ends at once in ERR_UNKNOWN.
     */
    private void init() {
        if (mPhotosBackupApiClient == null) {
            mPhotosBackupApiClient = GoogleClientImpl.getSingleton();
        }
        if (mClientAppState == null) {
            try {
                mClientAppState = ClientAppState.builder()
                        .setClientMediaStoreVersion(MediaStore.getVersion(GalleryApp.sGetAndroidContext()))
                        .build();
            } catch (Exception e) {
                DefaultLogger.e(TAG, e);
            }

        }
    }

    /**
     * Always returns the cached status as it stands now, never the refreshed one. The new result
     * reaches callBack later on the main thread. Example: two quick calls with callbacks A and B.
     * The first sets isInRefresh and starts the chain; the second only adds B. Both A and B then
     * receive the single result.
     */
    public GoogleBackupInfo getBackupStatus(BackupStatusCallBack callBack) {
        synchronized (sSync) {
            if (callBack != null) {
                mCallBackList.add(callBack);
            }
            if (isInRefresh) {
                return mCacheBackupInfo;
            }
            isInRefresh = true;
            // Runs while sSync is held. If init failed, the chain reports ERR_UNKNOWN
            // synchronously through changeBackupStatus. Monitors are reentrant, so that nested
            // lock is allowed and isInRefresh is already reset when this method returns.
            doGetGooglePhotosAppState();
            return mCacheBackupInfo;
        }
    }

    private void doGetGooglePhotosAppState() {
        init();
        DefaultLogger.d(TAG, "doGetGooglePhotosAppState -> ");
        if (mClientAppState == null ||
                mPhotosBackupApiClient == null) {
            DefaultLogger.e(TAG, "mClientAppState is null or mPhotosBackupApiClient is null");
            changeBackupStatus(BACKUP_ERR_UNKNOWN, null);
            return;
        }
        // First stage. It asks the SDK whether the Photos app must be installed or updated, and
        // whether it exposes the backup API.
        ListenableFuture<GooglePhotosAppState> verifyAppState = mPhotosBackupApiClient.verifyAppState(mClientAppState);
        Futures.addCallback(verifyAppState,
                new FutureCallback<GooglePhotosAppState>() {
                    @Override
                    public void onSuccess(GooglePhotosAppState result) {
                        GooglePhotosAppState.InstallAction requiredInstallAction =
                                result.getRequiredInstallAction();
                        DefaultLogger.d(TAG, "verifyAppState -> onSuccess -> " + requiredInstallAction);
                        // Moves on to the consent stage only when no install action is needed and
                        // the API is available. NONE_REQUIRED with the API unavailable lands in
                        // the final else and reports ERR_UNKNOWN.
                        if (requiredInstallAction == GooglePhotosAppState.InstallAction.NONE_REQUIRED
                                && result.isBackupApiAvailableInGooglePhotos()) {
                            // A class-initialisation failure inside the consent call is caught
                            // here so the refresh still ends through changeBackupStatus. Without
                            // the catch, isInRefresh would stay true and block every later
                            // refresh.
                            try {
                                doHasUserGranted();
                            } catch (ExceptionInInitializerError ex) {
                                DefaultLogger.e(TAG, ex);
                                changeBackupStatus(BACKUP_ERR_UNKNOWN, null);
                            }
                        } else if (requiredInstallAction == GooglePhotosAppState.InstallAction.INSTALL_REQUIRED) {
                            // The Play Store intent is kept in the cached info so callers can act
                            // on the install or update need.
                            changeBackupStatus(BACKUP_TO_DOWNLOAD_MARKETS, result.getPlayStoreIntentForGooglePhotosApp());
                        } else if (requiredInstallAction == GooglePhotosAppState.InstallAction.APP_UPDATE_REQUIRED) {
                            changeBackupStatus(BACKUP_TO_UPDATE, result.getPlayStoreIntentForGooglePhotosApp());
                        } else {
                            DefaultLogger.d(TAG, "doGetGooglePhotosAppState -> " + result.isBackupApiAvailableInGooglePhotos());
                            changeBackupStatus(BACKUP_ERR_UNKNOWN, null);
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        DefaultLogger.e(TAG, "doGetGooglePhotosAppState -> onFailure -> " + t.getMessage());
                        t.printStackTrace();
                        changeBackupStatus(BACKUP_ERR_UNKNOWN, null);
                    }
                }, ThreadManager.getExecutor(47));
    }

    /**
     * Second stage. A granted consent leads to the backup-status query; a refusal ends the refresh
     * as BACKUP_TO_GRANT.
     */
    private void doHasUserGranted() {
        DefaultLogger.d(TAG, "doHasUserGranted ->");
        init();
        Futures.addCallback(mPhotosBackupApiClient.hasUserGrantedConnectionConsentInPhotos(),
                new FutureCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isAuth) {
                        DefaultLogger.d(TAG, "doHasUserGranted -> onSuccess -> " + isAuth);
                        if (isAuth) {
                            doGetPhotosBackupStatus();
                        } else {
                            changeBackupStatus(BACKUP_TO_GRANT, null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        DefaultLogger.e(TAG, "doHasUserGranted -> onFailure -> " + t.getMessage());
                        t.printStackTrace();
                        changeBackupStatus(BACKUP_ERR_UNKNOWN, null);
                    }
                }, ThreadManager.getExecutor(47));
    }

    /**
     * Third stage, reached only after consent is confirmed.
     */
    private void doGetPhotosBackupStatus() {
        DefaultLogger.d(TAG, "doGetPhotosBackupStatus ->");
        init();
        ListenableFuture<GooglePhotosBackupStatus> googlePhotosBackupStatus = mPhotosBackupApiClient.getPhotosBackupStatus();
        Futures.addCallback(googlePhotosBackupStatus, new FutureCallback<GooglePhotosBackupStatus>() {
            @Override
            public void onSuccess(GooglePhotosBackupStatus result) {
                DefaultLogger.d(TAG, "doGetPhotosBackupStatus -> onSuccess");
                int backupStatus;
                if (result.isBackupEnabled()) {
                    // The sync state is refreshed only when backup is on, and before the status is
                    // reported.
                    GoogleSyncStateImpl.INSTANCE.updateSyncStatus();
                    backupStatus = BACKUP_OPEN;
                } else {
                    backupStatus = BACKUP_TO_OPEN;
                }
                changeBackupStatus(backupStatus, null);
            }

            @Override
            public void onFailure(Throwable t) {
                DefaultLogger.e(TAG, "doGetPhotosBackupStatus -> onFailure -> " + t.getMessage());
                t.printStackTrace();
                // A failed status query is reported as BACKUP_TO_OPEN rather than ERR_UNKNOWN.
                // jumpToGooglePhotosForOutSide then routes it to the consent screen.
                changeBackupStatus(BACKUP_TO_OPEN, null);
            }
        }, ThreadManager.getExecutor(47));
    }

    /**
     * The single exit of every refresh stage. It notifies waiters, updates the cache, records
     * tracking and notifies observers. intent is whatever the stage supplied: a store intent, or
     * null.
     */
    private void changeBackupStatus(final int type, final Object intent) {
        DefaultLogger.d(TAG, "changeBackupStatus -> [" + (mCacheBackupInfo == null ? "null" : GoogleSyncUtils.getBackupString(mCacheBackupInfo.type)) + "]" +
                " -> " + GoogleSyncUtils.getBackupString(type));
        synchronized (sSync) {
            try {
                // Snapshot of the list, because the finally block clears mCallBackList before the
                // posted runnable runs.
                final List<BackupStatusCallBack> list = new ArrayList<>(mCallBackList);
                final GoogleBackupInfo info = new GoogleBackupInfo(type, intent);
                // One-shot callbacks get every result, even when the type is the same as the
                // cached one.
                com.miui.gallery.util.concurrent.ThreadManager.getMainHandler().post(() -> {
                    DefaultLogger.d(TAG, "changeBackupStatus post -> callback -> ");
                    for (BackupStatusCallBack statusCallBack : list) {
                        if (statusCallBack != null) {
                            statusCallBack.backupStatusCallback(info);
                        }
                    }
                });
                // Same type as before: the cached info is replaced so its intent is current, but
                // tracking and observers are skipped. For example, OPEN followed by OPEN posts
                // only to the one-shot callbacks.
                if (mCacheBackupInfo != null && mCacheBackupInfo.type == type) {
                    mCacheBackupInfo = info;
                    return;
                }
                mCacheBackupInfo = info;

                // A status event is recorded on each type change: "enable" for OPEN, "disable" for
                // any other type.
                if (info.type == BACKUP_OPEN) {
                    trackGoogleBackupOpen(true);
                } else {
                    trackGoogleBackupOpen(false);
                }

                DefaultLogger.d(TAG, "changeBackupStatus post -> ");
                // The runnable iterates mObserverList and reads mCacheBackupInfo only when it
                // runs. It skips observers already in the snapshot so they are not told twice
                // about one result.
                com.miui.gallery.util.concurrent.ThreadManager.getMainHandler().post(() -> {
                    for (BackupStatusCallBack statusCallBack : mObserverList) {
                        DefaultLogger.d(TAG, "changeBackupStatus post -> observer -> ");
                        if (!list.contains(statusCallBack) && statusCallBack != null) {
                            statusCallBack.backupStatusCallback(mCacheBackupInfo);
                        }
                    }
                });
            } finally {
                // Runs even if a step above throws, so the next getBackupStatus always starts a
                // fresh chain.
                isInRefresh = false;
                mCallBackList.clear();
            }
        }
    }

    /**
     * Asks the SDK for the consent screen, suggesting an account. Success launches the intent or
     * shows the error toast. Failure shows the backup dialog, but only while the activity is still
     * referenced. The weak reference keeps these background callbacks from holding the activity
     * alive.
     */
    public void jumpToGrantConnectionPromoInPhotos(WeakReference<AppCompatActivity> activity, String recommendedAccountName) {
        DefaultLogger.d(TAG, "jumpToGrantConnectionPromoInPhotos ->");
        init();
        Futures.addCallback(mPhotosBackupApiClient.getIntentToGrantConnectionConsentInPhotos(recommendedAccountName), new FutureCallback<PendingIntent>() {
            @Override
            public void onSuccess(PendingIntent result) {
                DefaultLogger.d(TAG, "jumpToGrantConnectionPromoInPhotos -> onSuccess -> ");
                if (jumpWithPendingIntent(activity, result)) {
                    return;
                }
                showBackupErrToast();
            }

            @Override
            public void onFailure(Throwable t) {
                DefaultLogger.e(TAG, "jumpToGrantConnectionPromoInPhotos -> onFailure -> ");
                t.printStackTrace();
                if (activity.get() != null) {
                    GoogleSyncRouting.showBackupDialogImmediately(activity.get());
                }
            }
        }, ThreadManager.getExecutor(47));
    }

    /**
     * Without an account name, the default options are used and entryPoint is ignored. Example: ""
     * with entryPoint 3 sends default options; a non-empty name sends both entryPoint and the
     * name.
     */
    public void jumpToUpgradeStorage(WeakReference<AppCompatActivity> activity, String recommendedAccountName , int entryPoint) {
        DefaultLogger.d(TAG, "jumpToUpgradeStorage ->" + recommendedAccountName);
        init();
        GooglePhotosStorageUpgradeOptions options = TextUtils.isEmpty(recommendedAccountName) ?
                GooglePhotosStorageUpgradeOptions.getDefaultInstance() :
                GooglePhotosStorageUpgradeOptions.Builder.newInstance()
                        .setEntryPoint(entryPoint)
                        .setAccountName(recommendedAccountName)
                        .build();
        Futures.addCallback(mPhotosBackupApiClient.getIntentToUpgradeStorageInPhotos(options), new FutureCallback<PendingIntent>() {
            @Override
            public void onSuccess(PendingIntent result) {
                DefaultLogger.d(TAG, "jumpToUpgradeStorage -> onSuccess -> ");
                if (jumpWithPendingIntent(activity, result)) {
                    return;
                }
                showBackupErrToast();
            }

            @Override
            public void onFailure(Throwable t) {
                DefaultLogger.e(TAG, "jumpToUpgradeStorage -> onFailure -> " + t.getMessage());
                t.printStackTrace();
                if (activity.get() != null) {
                    GoogleSyncRouting.showBackupDialogImmediately(activity.get());
                }
            }
        }, ThreadManager.getExecutor(47));
    }

    /**
     * Does not call init. If the client has not been created yet, this returns without doing
     * anything.
     */
    public void jumpToOpenQuotaManagementToolInPhotos(WeakReference<AppCompatActivity> activity) {
        DefaultLogger.d(TAG, "jumpToOpenQuotaManagementToolInPhotos ->");
        if (mPhotosBackupApiClient == null) {
            return;
        }
        Futures.addCallback(mPhotosBackupApiClient.getIntentToOpenQuotaManagementToolInPhotos(), new FutureCallback<PendingIntent>() {
            @Override
            public void onSuccess(PendingIntent result) {
                if (jumpWithPendingIntent(activity, result)) {
                    return;
                }
                showBackupErrToast();
            }

            @Override
            public void onFailure(Throwable t) {
                showBackupErrToast();
                DefaultLogger.e(TAG, "jumpToOpenQuotaManagementToolInPhotos -> onFailure -> " + t.getMessage());
                t.printStackTrace();
            }
        }, ThreadManager.getExecutor(47));
    }

    /**
     * Opens the backup status screen in Photos. Both a failed request and a failed launch end in
     * the error toast.
     */
    public void jumpToGooglePhotosInternal(WeakReference<AppCompatActivity> activity) {
        init();
        Futures.addCallback(mPhotosBackupApiClient.getIntentToDisplayBackupStatusInPhotos(), new FutureCallback<PendingIntent>() {
            @Override
            public void onSuccess(PendingIntent result) {
                if (jumpWithPendingIntent(activity, result)) {
                    return;
                }
                showBackupErrToast();
            }

            @Override
            public void onFailure(Throwable t) {
                showBackupErrToast();
                DefaultLogger.e(TAG, "jumpToGooglePhotos -> onFailure -> " + t.getMessage());
                t.printStackTrace();
            }
        }, ThreadManager.getExecutor(47));
    }

    /**
     * Requests the backup settings intent from the current client. Both a failed request and a
     * failed launch end in the error toast.
     */
    public void jumpToOpenBackupSettingsInPhotos(WeakReference<AppCompatActivity> activity) {
        DefaultLogger.d(TAG, "jumpToGooglePhotosForOutSide ->mCacheBackupInfo.type ->  " + mCacheBackupInfo.type);
        Futures.addCallback(mPhotosBackupApiClient.getIntentToOpenBackupSettingsInPhotos(), new FutureCallback<PendingIntent>() {
            @Override
            public void onSuccess(PendingIntent result) {
                if (jumpWithPendingIntent(activity, result)) {
                    return;
                }
                showBackupErrToast();
            }

            @Override
            public void onFailure(Throwable t) {
                showBackupErrToast();
                DefaultLogger.e(TAG, "jumpToGooglePhotosSettings -> onFailure -> " + t.getMessage());
                t.printStackTrace();
            }
        }, ThreadManager.getExecutor(47));
    }

    /**
     * Same launch-or-toast handling as the other jumps, here for the connection promo intent.
     */
    public void jumpToOpenConnectionPromoInPhotos(WeakReference<AppCompatActivity> activity) {
        DefaultLogger.d(TAG, "jumpToOpenConnectionPromoInPhotos ->mCacheBackupInfo.type ->  " + mCacheBackupInfo.type);
        Futures.addCallback(mPhotosBackupApiClient.getIntentToOpenConnectionPromoInPhotos(), new FutureCallback<PendingIntent>() {
            @Override
            public void onSuccess(PendingIntent result) {
                if (jumpWithPendingIntent(activity, result)) {
                    return;
                }
                showBackupErrToast();
            }

            @Override
            public void onFailure(Throwable t) {
                showBackupErrToast();
                DefaultLogger.e(TAG, "jumpToOpenConnectionPromoInPhotos -> onFailure -> " + t.getMessage());
                t.printStackTrace();
            }
        }, ThreadManager.getExecutor(47));
    }


    /**
     * Same launch-or-toast handling, here for the view of media still pending backup.
     */
    public void jumpToOpenPendingBackupMediaViewInPhotos(WeakReference<AppCompatActivity> activity) {
        DefaultLogger.d(TAG, "jumpToOpenPendingBackupMediaViewInPhotos ->mCacheBackupInfo.type ->  " + mCacheBackupInfo.type);
        Futures.addCallback(mPhotosBackupApiClient.getIntentToOpenPendingBackupMediaViewInPhotos(), new FutureCallback<PendingIntent>() {
            @Override
            public void onSuccess(PendingIntent result) {
                if (jumpWithPendingIntent(activity, result)) {
                    return;
                }
                showBackupErrToast();
            }

            @Override
            public void onFailure(Throwable t) {
                showBackupErrToast();
                DefaultLogger.e(TAG, "jumpToOpenPendingBackupMediaViewInPhotos -> onFailure -> " + t.getMessage());
                t.printStackTrace();
            }
        }, ThreadManager.getExecutor(47));
    }

    /**
     * Sends the device album list built by getPhotosDeviceFolderInfo, together with the target
     * bucket id. The SDK answers with an intent plus an info detail, which is only logged. The
     * detail is logged whether or not the launch worked.
     */
    public void jumpToOpenBackupSettingsForDeviceFoldersInPhotos(WeakReference<AppCompatActivity> activity , String buketId) {
        DefaultLogger.d(TAG, "jumpToOpenBackupSettingsForDeviceFoldersInPhotos ->mCacheBackupInfo.type ->  " + mCacheBackupInfo.type
                + "-- targetBucketId->" + buketId);
        List<GooglePhotosDeviceFolderInfo> photosDeviceFolderInfo = getPhotosDeviceFolderInfo();
        Futures.addCallback(mPhotosBackupApiClient.getIntentToOpenBackupSettingsForDeviceFoldersInPhotos(photosDeviceFolderInfo,buketId), new FutureCallback<GooglePhotosBackupDeviceFoldersIntentInfo>() {
            @Override
            public void onSuccess(GooglePhotosBackupDeviceFoldersIntentInfo result) {
                if (!jumpWithPendingIntent(activity, result.getPendingIntent())) {
                    showBackupErrToast();
                }
                DefaultLogger.i(TAG , "getIntentToOpenBackupSettingsForDeviceFoldersInPhotos InfoDetail=" + result.getInfoDetail());
            }

            @Override
            public void onFailure(Throwable t) {
                showBackupErrToast();
                DefaultLogger.e(TAG, "jumpToGooglePhotosSettings -> onFailure -> " + t.getMessage());
                t.printStackTrace();
            }
        }, ThreadManager.getExecutor(47));
    }

    /**
     * Reads the name and localPath of every album row. Rows with an empty path, or a path
     * containing "DCIM/", are skipped. Example: "DCIM/Camera" is left out, while
     * "Pictures/Screenshots" becomes an entry. Its bucket id is computed from the path by
     * GoogleSyncUtils and returned as a string. An empty cursor yields an immutable empty list.
     */
    public static List<GooglePhotosDeviceFolderInfo> getPhotosDeviceFolderInfo() {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Album.URI,
                new String[]{
                        "name",
                        "localPath"
                }, null, null, null, cursor -> {
            if (cursor != null && cursor.getCount() > 0) {
                List localAlbums = new ArrayList<>();
                while (cursor.moveToNext()) {
                    final String albumName = cursor.getString(0);
                    final String path = cursor.getString(1);
                    if (StringUtils.isEmpty(path) || path.contains(Environment.DIRECTORY_DCIM +"/")) {
                        continue;
                    }
                    final long bucketId =  GoogleSyncUtils.getBucketIdByAlbumPath(path);
                    localAlbums.add(new GooglePhotosDeviceFolderInfo() {
                        @Override
                        public String getAlias() {
                            return albumName;
                        }

                        @Override
                        public String getBucketId() {
                            return String.valueOf(bucketId);
                        }
                    });
                }
                return localAlbums;
            }

            return Collections.emptyList();
        });
    }

    /**
     * Returns false when the activity is gone or destroyed, or when no intent was given. Otherwise
     * it starts the intent from the activity. On releases newer than TIRAMISU, it also passes
     * options that allow the pending intent to start an activity from the background.
     */
    private boolean jumpWithPendingIntent(WeakReference<AppCompatActivity> activityWeakReference, PendingIntent result) {
        DefaultLogger.d(TAG, "jumpWithPendingIntent ->");
        AppCompatActivity activity = activityWeakReference.get();
        if (activity == null || activity.isDestroyed()) {
            return false;
        }
        if (result == null) {
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                ActivityOptions options =  ActivityOptions.makeBasic();
                options.setPendingIntentBackgroundActivityStartMode(
                        ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                activity.startIntentSender(result.getIntentSender(), null, 0, 0,
                        134217728, options.toBundle());
            } else {
                activity.startIntentSender(result.getIntentSender(), null, 0, 0, 134217728);
            }
            // true means the launch was requested without an exception. It does not confirm that a
            // screen appeared.
            return true;
        } catch (IntentSender.SendIntentException | RuntimeException ex) {
            DefaultLogger.e(TAG, "jumpWithPendingIntent -> startIntentSender fail -> " + ex.getMessage());
            // Fallback: the PendingIntent is sent directly rather than through the activity. Only
            // cancellation makes this path return false.
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setPendingIntentBackgroundActivityStartMode(
                            ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                    result.send(options.toBundle());
                } else {
                    result.send();
                }
                return true;
            } catch (PendingIntent.CanceledException exception) {
                DefaultLogger.e(TAG, "jumpWithPendingIntent -> CanceledException -> " + ex.getMessage());
            }
            return false;
        }
    }


    /**
     * Routes an outside entry point by the cached status type. While the cache is still
     * BACKUP_UNKNOWN, it registers a one-shot callback that calls this method again once the
     * refresh reports. No refresh produces UNKNOWN, so the method re-enters once per refresh.
     */
    public void jumpToGooglePhotosForOutSide(WeakReference<AppCompatActivity> activity, String recommendedAccountName) {
        DefaultLogger.d(TAG, "jumpToGooglePhotosForOutSide -> sourceType > " + recommendedAccountName);
        if (mCacheBackupInfo == null || mCacheBackupInfo.type == BACKUP_UNKNOWN) {
            getBackupStatus(new BackupStatusCallBack() {
                @Override
                public void backupStatusCallback(GoogleBackupInfo backupInfo) {
                    jumpToGooglePhotosForOutSide(activity, recommendedAccountName);
                }
            });
            return;
        }
        DefaultLogger.d(TAG, "jumpToGooglePhotosForOutSide ->mCacheBackupInfo.type ->  " + mCacheBackupInfo.type);
        switch (mCacheBackupInfo.type) {
            case BACKUP_TO_GRANT:
                DefaultLogger.d(TAG, "jumpToGrantConnectionConsentInPhotos -> ");
                jumpToGrantConnectionPromoInPhotos(activity, recommendedAccountName);
                break;
            case BACKUP_OPEN:
                DefaultLogger.d(TAG, "jumpToGooglePhotosInternal -> ");
                jumpToGooglePhotosInternal(activity);
                break;
            case BACKUP_TO_OPEN:
                // Uses the cached intent only if it is a PendingIntent that launches. Otherwise it
                // falls through to the consent flow.
                if (mCacheBackupInfo.intent instanceof PendingIntent) {
                    if (jumpWithPendingIntent(activity, (PendingIntent) mCacheBackupInfo.intent)) {
                        DefaultLogger.d(TAG, "jumpWithPendingIntent -> ");
                        break;
                    }
                }
                DefaultLogger.d(TAG, "jumpToOpenBackupSettingsInPhotos -> ");
                jumpToGrantConnectionPromoInPhotos(activity, recommendedAccountName);
                break;
            case BACKUP_TO_DOWNLOAD_MARKETS:
            // Install and update needs both go to the backup dialog. activity.get() is passed as
            // it stands.
            case BACKUP_TO_UPDATE: {
                DefaultLogger.d(TAG, "showBackupDialogImmediately -> ");
                GoogleSyncRouting.showBackupDialogImmediately(activity.get());
            }
            break;
            // BACKUP_UNKNOWN never reaches the switch because of the early return above, so
            // ERR_UNKNOWN is the last case to handle.
            case BACKUP_ERR_UNKNOWN:
                showBackupErrToast();
                DefaultLogger.d(TAG, "jumpToGooglePhotosForOutSide -> ERR_UNKNOWN");
                break;
        }

    }

    /**
     * Only logs. Pushed status changes do not touch the cache or the listeners.
     */
    @Override
    public void onPhotosBackupStatusChanged(GooglePhotosBackupStatus backupStatus) {
        DefaultLogger.e(TAG, "onPhotosBackupStatusChanged -> " + backupStatus);
    }

    @Override
    public void onError(GooglePhotosBackupApiException e) {
        DefaultLogger.e(TAG, "onError -> " + e.getMessage());
    }

    /**
     * Ignores a listener that is already registered, so each observer is called at most once per
     * type change.
     */
    public void registerChangeListener(BackupStatusCallBack backupStatusCallBack) {
        if (!mObserverList.contains(backupStatusCallBack)) {
            mObserverList.add(backupStatusCallBack);
        }
    }

    /**
     * Once the last observer is gone, the client's backup-status callback is cleared.
     */
    public void unregisterChangeListener(BackupStatusCallBack backupStatusCallBack) {
        mObserverList.remove(backupStatusCallBack);
        if (mObserverList.isEmpty()) {
            mPhotosBackupApiClient.clearGooglePhotosBackupStatusCallback();
        }
    }

    /**
     * Reads only the cache and starts no refresh. Before the first result it returns false.
     */
    public boolean isBackupOpen() {
        if (mCacheBackupInfo == null) {
            return false;
        }
        return mCacheBackupInfo.type == BACKUP_OPEN;
    }

    /**
     * Drops the instance under the same class lock getSingleton uses. The next getSingleton builds
     * a fresh helper, which on global builds starts a new refresh. Posted runnables may still
     * reach the old instance's callbacks.
     */
    public static void destroy() {
        synchronized (GoogleBackupHelper.class) {
            if (singleton != null) {
                singleton.mCallBackList.clear();
                singleton.mObserverList.clear();
                singleton.mPhotosBackupApiClient = null;
                singleton = null;
            }
        }
    }

    /**
     * Records an exposure event, then shows the generic backup-error toast with the application
     * context. It can therefore be called without an activity.
     */
    public static void showBackupErrToast() {
        GoogleSyncTrackUtils.trackExpose("403.85.4.1.23328");
        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.google_open_backup_error);
    }

    /**
     * Reports the backup state as a tracking parameter map: "enable" when true, "disable" when
     * false.
     */
    private static void trackGoogleBackupOpen(boolean result) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tip", "403.85.4.1.23302");
        params.put("status", result ? "enable" : "disable");
        GoogleSyncTrackUtils.trackStatus(params);
    }
}
