/*
 * Construction decides once whether binding is possible; the connection callback then publishes
 * the binder and flushes queued work, and every public method funnels through call(), which runs,
 * queues or fails a task under the instance lock. Each task runs on one worker thread, where
 * transact() does the binder round trip and a per-method lambda maps the reply Bundle. The shared
 * parsers status(), cursor(), stringList() and enumOf() turn missing keys into defaults rather
 * than errors. The callback-style methods adapt those futures to callbacks delivered on the
 * caller's executor.
 */
package com.google.android.gms.internal.photos_backup;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.libraries.photos.sdk.backup.ClientAppState;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosAccountInfo;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosAppState;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiException;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupDeviceFoldersIntentInfo;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatus;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatusCallback;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosCloudStorageQuotaInfo;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosDeviceFolderInfo;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosDeviceFolderStatus;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosDownloadFullFileCallback;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosMediaRemainingToBackUp;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosStorageUpgradeOptions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The backup client: binds the Photos app's backup service named in its configuration (when the
 * package may serve it) and sends each API call to it as one binder call, a method name with its
 * arguments in a Bundle, whose answer Bundle is turned into the API's types. Calls made before the
 * service is connected wait for it; without a service every call fails with a
 * GooglePhotosBackupApiException. An answer with "error" fails the call with that message.
 */
public final class zzco implements GooglePhotosBackupApiClient {
    private static final String TAG = "PhotosBackupClient";
    /** The interface token and the one transaction of the service's binder (and of the status callback's). */
    public static final String DESCRIPTOR = "com.google.android.libraries.photos.sdk.backup.BackupApiService";
    /**
     * Binder transaction codes start at FIRST_CALL_TRANSACTION, so this is the first code a
     * service can define; any other code reaching the status callback goes to the default Binder
     * handling.
     */
    public static final int TRANSACTION_CALL = IBinder.FIRST_CALL_TRANSACTION;

    private final Application mApplication;
    private final zzxh mConfig;
    /**
     * Because the executor has one thread, at most one transaction is in flight at a time and
     * submitted tasks run in the order they reach it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Tasks created before the first connection; guarded by the instance lock and emptied when the
     * service connects.
     */
    private final List<Runnable> mPending = new ArrayList<>();
    /**
     * Set on connect, cleared on disconnect; read and written only under the instance lock.
     */
    private IBinder mService;
    /**
     * Fixed in the constructor and never reset, so a failed bind makes every later call fail at
     * once instead of queueing.
     */
    private boolean mUnavailable;
    /**
     * Binder last handed to the service by setGooglePhotosBackupStatusCallback;
     * clearGooglePhotosBackupStatusCallback sends it back and nulls it.
     */
    private IBinder mStatusCallback;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The queue is copied and cleared inside the lock but run outside it, so the lock is
            // not held while tasks are handed to the executor; they start in the order they were
            // queued.
            List<Runnable> pending;
            synchronized (zzco.this) {
                mService = service;
                pending = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Runnable call : pending) {
                mExecutor.execute(call);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (zzco.this) {
                // mUnavailable stays false here, so calls made while disconnected are queued until
                // onServiceConnected runs again.
                mService = null;
            }
        }
    };

    public zzco(Application application, zzxh config) {
        mApplication = application;
        mConfig = config;
        ComponentName component = config.zzb.zza;
        boolean bound = false;
        // The bind is attempted only when the configured package test accepts the component's
        // package; when it rejects it, bound stays false.
        if (config.zzc.test(component.getPackageName())) {
            try {
                bound = application.bindService(new Intent().setComponent(component), mConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                Log.w(TAG, "cannot bind the backup service", e);
            }
        } else {
            Log.w(TAG, "the backup service's package is not trusted: " + component.getPackageName());
        }
        // bindService returning false and a SecurityException both leave bound false, so either
        // case marks the client unavailable.
        mUnavailable = !bound;
    }

    /**
     * Returns a future completed on the worker thread: with the parsed answer, or with a
     * GooglePhotosBackupApiException when the service reports "error", the transaction throws, or
     * parse throws.
     */
    private <T> ListenableFuture<T> call(String method, Bundle args, Function<Bundle, T> parse) {
        SettableFuture<T> future = SettableFuture.create();
        Runnable run = () -> {
            try {
                Bundle answer = transact(method, args);
                // An "error" key takes precedence, so parse is never called for an answer that
                // carries one.
                String error = answer.getString("error");
                if (error != null) {
                    future.setException(new GooglePhotosBackupApiException(error));
                } else {
                    future.set(parse.apply(answer));
                }
            } catch (RemoteException | RuntimeException e) {
                // Catching RuntimeException also covers exceptions thrown by the parse lambda and
                // those rethrown by readException, so the future is always completed.
                future.setException(new GooglePhotosBackupApiException("Backup service call " + method + " failed: " + e));
            }
        };
        // The decision is made under the same lock the connection callback uses, so a task is
        // either queued before the flush copies the list or sees mService already set; none is
        // lost between the two.
        synchronized (this) {
            if (mService != null) {
                mExecutor.execute(run);
            } else if (mUnavailable) {
                future.setException(new GooglePhotosBackupApiException("Google Photos backup service is unavailable"));
            } else {
                // Not yet connected and not unavailable: the task waits for onServiceConnected.
                mPending.add(run);
            }
        }
        return future;
    }

    /**
     * Runs on the worker thread; reads mService again because the service may have disconnected
     * between scheduling and execution.
     */
    private Bundle transact(String method, Bundle args) throws RemoteException {
        IBinder service;
        synchronized (this) {
            service = mService;
        }
        if (service == null) {
            throw new RemoteException("Backup service disconnected");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(method);
            // The caller's own package name is added to every request Bundle just before it is
            // written, so the same args Bundle gains this key each time it is sent.
            args.putString("client_package", mApplication.getPackageName());
            data.writeBundle(args);
            service.transact(TRANSACTION_CALL, data, reply, 0);
            // Rethrows an exception the service wrote into the reply before any Bundle is read.
            reply.readException();
            Bundle answer = reply.readBundle(getClass().getClassLoader());
            // A reply with no Bundle becomes an empty one, so the parse lambdas read defaults such
            // as false, 0 or null instead of failing.
            return answer == null ? new Bundle() : answer;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private static Bundle args() {
        return new Bundle();
    }

    /**
     * The list is copied into a String array under "media_ids"; an empty list gives an empty
     * array.
     */
    private static Bundle ids(List<String> mediaIds) {
        Bundle args = new Bundle();
        args.putStringArray("media_ids", mediaIds.toArray(new String[0]));
        return args;
    }

    /**
     * Maps a service-supplied constant name to the enum, falling back to the given unknown value
     * when the name is absent or matches no constant, so a newer service value does not fail the
     * call.
     */
    private static <E extends Enum<E>> E enumOf(Class<E> type, String name, E unknown) {
        if (name == null) {
            return unknown;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return unknown;
        }
    }

    /** A cursor of the answer's "columns", its "values" read row by row. */
    private static Cursor cursor(Bundle answer) {
        String[] columns = answer.getStringArray("columns");
        String[] values = answer.getStringArray("values");
        MatrixCursor cursor = new MatrixCursor(columns == null ? new String[0] : columns);
        if (columns != null && columns.length > 0 && values != null) {
            // Values are a flat row-major array; e.g. 2 columns and 5 values give rows from
            // indexes 0 and 2, then 4+2 > 5 stops the loop, so a trailing partial row is dropped.
            for (int i = 0; i + columns.length <= values.length; i += columns.length) {
                Object[] row = new Object[columns.length];
                System.arraycopy(values, i, row, 0, columns.length);
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /**
     * A missing key gives an empty list rather than null.
     */
    private static ImmutableList<String> stringList(Bundle answer, String key) {
        String[] values = answer.getStringArray(key);
        return values == null ? ImmutableList.of() : ImmutableList.copyOf(values);
    }

    /**
     * Shared by getPhotosBackupStatus and the status callback binder; missing numeric and boolean
     * keys read as 0 and false, and missing enum names fall back to their unknown constants.
     */
    static GooglePhotosBackupStatus status(Bundle answer) {
        // The account is null when the answer has no "account_name", regardless of the display
        // name or photo URL keys.
        GooglePhotosAccountInfo account = answer.getString("account_name") == null ? null
                : GooglePhotosAccountInfo.zza()
                        .setAccountName(answer.getString("account_name"))
                        .setDisplayName(answer.getString("display_name"))
                        .setProfilePhotoUrl(answer.getString("profile_photo_url"))
                        .build();
        GooglePhotosCloudStorageQuotaInfo quota = GooglePhotosCloudStorageQuotaInfo.zza()
                .setStorageQuotaLimitInBytes(answer.getLong("quota_limit"))
                .setStorageQuotaUsageInBytes(answer.getLong("quota_usage"))
                .setIsUnlimitedStorageQuota(answer.getBoolean("quota_unlimited"))
                .setCloudStorageUsageWarningLevel(enumOf(
                        GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel.class,
                        answer.getString("quota_warning"),
                        GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel.UNKNOWN))
                .build();
        ImmutableList.Builder<GooglePhotosDeviceFolderStatus> folders = ImmutableList.builder();
        String[] folderIds = answer.getStringArray("folder_ids");
        boolean[] folderEnabled = answer.getBooleanArray("folder_enabled");
        if (folderIds != null && folderEnabled != null) {
            // The two arrays are paired by index and only up to the shorter length; e.g. 3 ids
            // with 2 flags give 2 folder statuses, and if either array is missing the list is
            // empty.
            for (int i = 0; i < folderIds.length && i < folderEnabled.length; i++) {
                folders.add(GooglePhotosDeviceFolderStatus.zza().setBucketId(folderIds[i])
                        .setBackupEnabled(folderEnabled[i]).build());
            }
        }
        GooglePhotosMediaRemainingToBackUp remaining = GooglePhotosMediaRemainingToBackUp.zza()
                .setImagesRemaining(answer.getLong("images_remaining"))
                .setVideosRemaining(answer.getLong("videos_remaining"))
                .build();
        return GooglePhotosBackupStatus.zza()
                .setAccountInformation(account)
                .setGooglePhotosBackupState(enumOf(GooglePhotosBackupStatus.GooglePhotosBackupState.class,
                        answer.getString("state"), GooglePhotosBackupStatus.GooglePhotosBackupState.BACKUP_UNKNOWN))
                .setGooglePhotosBackupStateDetail(enumOf(GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.class,
                        answer.getString("state_detail"), GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.UNKNOWN))
                .setGooglePhotosBackupNetworkPreference(enumOf(
                        GooglePhotosBackupStatus.GooglePhotosBackupNetworkPreference.class,
                        answer.getString("network_preference"),
                        GooglePhotosBackupStatus.GooglePhotosBackupNetworkPreference.NETWORK_UNKNOWN))
                .setGooglePhotosCloudStorageQuotaInfo(quota)
                .setBackupEnabled(answer.getBoolean("backup_enabled"))
                .setGooglePhotosBackupQuality(enumOf(GooglePhotosBackupStatus.GooglePhotosBackupQuality.class,
                        answer.getString("quality"), GooglePhotosBackupStatus.GooglePhotosBackupQuality.QUALITY_UNKNOWN))
                .setDeviceFolderStatusList(folders.build())
                .setGooglePhotosMediaRemainingToBackUp(remaining)
                .setBackupInProgressMediaIds(stringList(answer, "in_progress_ids"))
                .build();
    }

    @Override
    public ListenableFuture<GooglePhotosBackupStatus> getPhotosBackupStatus() {
        return call("getPhotosBackupStatus", args(), zzco::status);
    }

    @Override
    public ListenableFuture<GooglePhotosAppState> verifyAppState(ClientAppState clientAppState) {
        Bundle args = args();
        args.putString("client_media_store_version", clientAppState.getClientMediaStoreVersion());
        // The Play Store intent is read as a Parcelable of class Intent and may be null if the key
        // is absent.
        return call("verifyAppState", args, answer -> GooglePhotosAppState.create(
                enumOf(GooglePhotosAppState.InstallAction.class, answer.getString("install_action"),
                        GooglePhotosAppState.InstallAction.UNKNOWN),
                answer.getBoolean("api_available"),
                answer.getParcelable("play_store_intent", Intent.class)));
    }

    @Override
    public ListenableFuture<Boolean> hasUserGrantedConnectionConsentInPhotos() {
        return call("hasUserGrantedConnectionConsentInPhotos", args(), answer -> answer.getBoolean("result"));
    }

    @Override
    public ListenableFuture<Boolean> shouldConnectToPhotos() {
        return call("shouldConnectToPhotos", args(), answer -> answer.getBoolean("result"));
    }

    @Override
    public synchronized void setGooglePhotosBackupStatusCallback(GooglePhotosBackupStatusCallback callback,
            Executor backgroundExecutor) {
        // Each call makes a new binder; it receives status pushes from the service on a binder
        // thread and hands every result to backgroundExecutor, so the callback never runs on the
        // binder thread.
        mStatusCallback = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != TRANSACTION_CALL) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Rejects a transaction whose interface token is not DESCRIPTOR before any data is
                // read.
                data.enforceInterface(DESCRIPTOR);
                Bundle update = data.readBundle(zzco.class.getClassLoader());
                // A push with no Bundle is reported as an error rather than parsed into an
                // all-default status.
                String error = update == null ? "empty status" : update.getString("error");
                if (error != null) {
                    backgroundExecutor.execute(() -> callback.onError(new GooglePhotosBackupApiException(error)));
                } else {
                    GooglePhotosBackupStatus status = status(update);
                    backgroundExecutor.execute(() -> callback.onPhotosBackupStatusChanged(status));
                }
                return true;
            }
        };
        Bundle args = args();
        args.putBinder("callback", mStatusCallback);
        // Registration goes through the same queue as other calls, so a callback set before
        // connection is registered once the service connects.
        ListenableFuture<Void> registered = call("setStatusCallback", args, answer -> null);
        // The listener runs directly on the thread that completes the future and only acts on
        // failure; a successful registration produces no callback.
        registered.addListener(() -> {
            try {
                Futures.getDone(registered);
            } catch (Exception e) {
                // Futures.getDone wraps the task's failure in an ExecutionException, so the cause
                // is unwrapped to reach the GooglePhotosBackupApiException set in call(); any
                // other throwable is wrapped in a new one from its text.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                GooglePhotosBackupApiException error = cause instanceof GooglePhotosBackupApiException
                        ? (GooglePhotosBackupApiException) cause : new GooglePhotosBackupApiException(String.valueOf(cause));
                backgroundExecutor.execute(() -> callback.onError(error));
            }
        }, Runnable::run);
    }

    @Override
    public synchronized void clearGooglePhotosBackupStatusCallback() {
        // Does nothing when no callback is registered, so a second clear sends no request.
        if (mStatusCallback != null) {
            Bundle args = args();
            args.putBinder("callback", mStatusCallback);
            // The field is cleared before the request is sent; the future is not kept, so a
            // failure to unregister is not reported.
            mStatusCallback = null;
            call("clearStatusCallback", args, answer -> null);
        }
    }

    /**
     * All PendingIntent methods read the "intent" key; a missing key yields a null result, not an
     * error.
     */
    private ListenableFuture<PendingIntent> intent(String method, Bundle args) {
        return call(method, args, answer -> answer.getParcelable("intent", PendingIntent.class));
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToGrantConnectionConsentInPhotos(String activityTitle) {
        Bundle args = args();
        args.putString("activity_title", activityTitle);
        return intent("getIntentToGrantConnectionConsentInPhotos", args);
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToUpgradeStorageInPhotos(
            GooglePhotosStorageUpgradeOptions options) {
        Bundle args = args();
        args.putString("account_name", options.getAccountName());
        // The entry point is optional; when absent the key is left out rather than written as 0.
        if (options.getEntryPoint() != null) {
            args.putInt("entry_point", options.getEntryPoint());
        }
        return intent("getIntentToUpgradeStorageInPhotos", args);
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToOpenQuotaManagementToolInPhotos() {
        return intent("getIntentToOpenQuotaManagementToolInPhotos", args());
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToOpenConnectionPromoInPhotos() {
        return intent("getIntentToOpenConnectionPromoInPhotos", args());
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToOpenBackupSettingsInPhotos() {
        return intent("getIntentToOpenBackupSettingsInPhotos", args());
    }

    @Override
    public ListenableFuture<GooglePhotosBackupDeviceFoldersIntentInfo> getIntentToOpenBackupSettingsForDeviceFoldersInPhotos(
            List<GooglePhotosDeviceFolderInfo> folderInfoList, String initialBucketId) {
        Bundle args = args();
        // Aliases and bucket ids are sent as two parallel arrays in list order, index i of each
        // describing the same folder.
        String[] aliases = new String[folderInfoList.size()];
        String[] bucketIds = new String[folderInfoList.size()];
        for (int i = 0; i < folderInfoList.size(); i++) {
            aliases[i] = folderInfoList.get(i).getAlias();
            bucketIds[i] = folderInfoList.get(i).getBucketId();
        }
        args.putStringArray("folder_aliases", aliases);
        args.putStringArray("folder_ids", bucketIds);
        args.putString("initial_bucket_id", initialBucketId);
        return call("getIntentToOpenBackupSettingsForDeviceFoldersInPhotos", args,
                answer -> GooglePhotosBackupDeviceFoldersIntentInfo.zza()
                        .setPendingIntent(answer.getParcelable("intent", PendingIntent.class))
                        .setInfoDetail(enumOf(GooglePhotosBackupDeviceFoldersIntentInfo.InfoDetail.class,
                                answer.getString("info_detail"), GooglePhotosBackupDeviceFoldersIntentInfo.InfoDetail.UNKNOWN))
                        .build());
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToDisplayBackupStatusInPhotos() {
        return intent("getIntentToDisplayBackupStatusInPhotos", args());
    }

    @Override
    public ListenableFuture<PendingIntent> getIntentToOpenPendingBackupMediaViewInPhotos() {
        return intent("getIntentToOpenPendingBackupMediaViewInPhotos", args());
    }

    @Override
    public ListenableFuture<QueryMediaResult> queryMedia(byte[] clientSyncToken) {
        Bundle args = args();
        args.putByteArray("sync_token", clientSyncToken);
        // The service returns a new sync token next to the rows, read under the same key as the
        // one sent.
        return call("queryMedia", args, answer -> QueryMediaResult.zza(cursor(answer), answer.getByteArray("sync_token")));
    }

    @Override
    public ListenableFuture<QueryPermanentDeletedMediaResult> queryPermanentDeletedMedia(byte[] clientSyncToken) {
        Bundle args = args();
        args.putByteArray("sync_token", clientSyncToken);
        return call("queryPermanentDeletedMedia", args, answer -> QueryPermanentDeletedMediaResult.zza(
                stringList(answer, "media_ids"), answer.getByteArray("sync_token")));
    }

    @Override
    public void downloadFullFile(GooglePhotosDownloadFullFileCallback callback, Executor executor,
            String clientMediaId, String cloudMediaId, String dedupKey) {
        Bundle args = args();
        args.putString("client_media_id", clientMediaId);
        args.putString("cloud_media_id", cloudMediaId);
        args.putString("dedup_key", dedupKey);
        // The file is fetched through the ordinary future path and the outcome is then passed to
        // the callback instead of being returned.
        ListenableFuture<DownloadFullFileResult> download = call("downloadFullFile", args,
                answer -> DownloadFullFileResult.zza(answer.getString("file_path"), answer.getString("file_name"),
                        answer.getString("media_id")));
        // Runs on the completing thread and forwards both success and failure to the caller's
        // executor, unwrapping the failure the same way as for the status callback.
        download.addListener(() -> {
            try {
                DownloadFullFileResult result = Futures.getDone(download);
                executor.execute(() -> callback.onComplete(result));
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                GooglePhotosBackupApiException error = cause instanceof GooglePhotosBackupApiException
                        ? (GooglePhotosBackupApiException) cause : new GooglePhotosBackupApiException(String.valueOf(cause));
                executor.execute(() -> callback.onError(error));
            }
        }, Runnable::run);
    }

    @Override
    public ListenableFuture<AssetFileDescriptor> getMediaPreview(String cloudMediaId, PreviewSize previewSize) {
        Bundle args = args();
        args.putString("cloud_media_id", cloudMediaId);
        args.putString("preview_size", previewSize.name());
        return call("getMediaPreview", args, answer -> {
            ParcelFileDescriptor fd = answer.getParcelable("fd", ParcelFileDescriptor.class);
            // A missing "fd" gives a null result; otherwise the descriptor is wrapped from offset
            // 0 with unknown length, covering the whole file.
            return fd == null ? null : new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        });
    }

    @Override
    public ListenableFuture<Void> cancelDownload(int downloadId) {
        Bundle args = args();
        args.putInt("download_id", downloadId);
        return call("cancelDownload", args, answer -> null);
    }

    @Override
    public ListenableFuture<Boolean> permanentDelete(List<String> mediaIds) {
        return call("permanentDelete", ids(mediaIds), answer -> answer.getBoolean("result"));
    }

    @Override
    public ListenableFuture<Boolean> permanentDeleteWithRetry(List<String> mediaIds) {
        return call("permanentDeleteWithRetry", ids(mediaIds), answer -> answer.getBoolean("result"));
    }

    @Override
    public ListenableFuture<MoveToTrashResult> moveToTrash(List<String> mediaIds) {
        return call("moveToTrash", ids(mediaIds), answer -> MoveToTrashResult.zza(cursor(answer)));
    }

    @Override
    public ListenableFuture<RestoreFromTrashResult> restoreFromTrash(List<String> mediaIds) {
        return call("restoreFromTrash", ids(mediaIds), answer -> RestoreFromTrashResult.zza(cursor(answer)));
    }

    @Override
    public ListenableFuture<FavoriteResult> favorite(List<String> mediaIds) {
        return call("favorite", ids(mediaIds), answer -> FavoriteResult.zza(cursor(answer)));
    }

    @Override
    public ListenableFuture<UnfavoriteResult> unfavorite(List<String> mediaIds) {
        return call("unfavorite", ids(mediaIds), answer -> UnfavoriteResult.zza(cursor(answer)));
    }

    @Override
    public ListenableFuture<PendingIntent> getPermanentDeleteConfirmationDialog(List<String> mediaIds, Bundle metadata) {
        // Builds on the media id Bundle, so the request carries both "media_ids" and the caller's
        // metadata Bundle.
        Bundle args = ids(mediaIds);
        args.putBundle("metadata", metadata);
        return intent("getPermanentDeleteConfirmationDialog", args);
    }

    @Override
    public void logImpression(ImpressionEnum impressionEnum) {
        Bundle args = args();
        args.putString("impression", impressionEnum.name());
        // The future is dropped, so the caller learns nothing of the outcome and an unavailable
        // service fails silently.
        call("logImpression", args, answer -> null);
    }

    @Override
    public ListenableFuture<Integer> getTrashRetentionPolicyDays() {
        // A missing "result" reads as 0 days.
        return call("getTrashRetentionPolicyDays", args(), answer -> answer.getInt("result"));
    }
}
