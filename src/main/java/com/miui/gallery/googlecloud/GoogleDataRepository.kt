/*
 * Keeps the local gallery in step with a Google Photos backup client and forwards user actions
 * (trash, restore, favorite, permanent delete, previews, downloads, dialogs) to that client.
 * Pulling is a chain: queryMediaData asks for a page of metadata with the stored sync token,
 * writes it through the data-operate layer, saves the new token and calls itself again until a
 * page comes back empty, then queryDeletedMedia purges removed ids and starts push works. The
 * shared state is the sync-token cache, the trash-days cache and the global sync state's isSyncing
 * flag, which is set during pulling and cleared when the chain ends or fails. Most remote calls
 * return futures whose results reach callbacks on thread-manager executors and then optional
 * listeners, so the methods return before the work is done.
 */
package com.miui.gallery.googlecloud

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.os.Build
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

import com.google.android.libraries.photos.sdk.backup.ClientUnauthorizedException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient.FavoriteResult
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient.ImpressionEnum
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient.MoveToTrashResult
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient.PreviewSize
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient.QueryMediaResult
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient.QueryPermanentDeletedMediaResult
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient.RestoreFromTrashResult
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient.UnfavoriteResult
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatus
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatusCallback
import com.google.android.libraries.photos.sdk.backup.GooglePhotosMetadataInvalidatedException
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.miui.gallery.GalleryApp
import com.miui.gallery.base.syncstate.GlobalSyncStateFactory
import com.miui.gallery.base.syncstate.IGlobalSyncState
import com.miui.gallery.base.syncstate.SyncStateManager
import com.miui.gallery.googlecloud.download.GoogleDownloadManager
import com.miui.gallery.googlecloud.operate.GoogleDataOperateImpl
import com.miui.gallery.googlecloud.operate.IDataOperate
import com.miui.gallery.googlecloud.utils.GoogleExceptionHelper
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.tripartiteprovided.GoogleClientImpl
import com.miui.gallery.ui.DialogOperateCallBack
import com.miui.gallery.util.deprecated.Preference
import com.miui.gallery.util.ProcessUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.miui.gallery.util.concurrent.ThreadManager

/**
 * As a Kotlin object there is one instance per process, so the lazy fields and the two caches
 * below are shared by every caller.
 */
object GoogleDataRepository {

    private const val TAG = "GlobalSync--GoogleDataRepository"

    /**
     * Application context, fetched on first use and reused for all data-store and database work.
     */
    val mContext: Context by lazy {
        GalleryApp.sGetAndroidContext()
    }

    /**
     * Layer that does the actual local writes: metadata rows, purged ids, the sync token and the
     * trash retention days.
     */
    val mDataOperate: IDataOperate by lazy {
        GoogleDataOperateImpl()
    }

    /**
     * Global sync state whose isSyncing flag this object sets while pulling and clears when
     * pulling stops.
     */
    val mSyncState: IGlobalSyncState by lazy {
        GlobalSyncStateFactory.getGlobalSyncState()
    }

    /**
     * Client singleton through which every remote call in this object goes.
     */
    val mDataClient: GoogleClientImpl by lazy {
        GoogleClientImpl.getSingleton()
    }

    /**
     * In-memory copy of the last token written; getLastSyncToken prefers it over the data store.
     * Null means "read the data store".
     */
    @JvmField
    var mLastSyncTokenCache: ByteArray? = null

    @JvmField
    var mTrashDaysCache = 0

    /**
     * The listener gets the client's answer as is, possibly null; on failure the listener is not
     * called at all, only the exception helper and the log see it.
     */
    fun shouldConnectToPhotos(listener: GoogleSyncUtil.ConnectCallBackListener?) {
        Futures.addCallback(mDataClient.shouldConnectToPhotos(), object : FutureCallback<Boolean?> {
            override fun onSuccess(result: Boolean?) {
                listener?.onCallSuccess(result)

            }

            override fun onFailure(t: Throwable) {
                GoogleExceptionHelper.handleException("shouldConnectToPhotos", t, null)
                logw("shouldConnectToPhotos , onFailure -> ${t.message}", TAG)
                t.printStackTrace()
            }
        }, ThreadManager.getExecutor(47))

    }

    /**
     * Locks the object, so two pulls cannot issue requests at the same time; the recursive call
     * from the success callback runs later on an executor thread and takes the lock again.
     */
    @Synchronized
    fun queryMediaData(isFirstSync: Boolean) {
        // Pulling only happens in the foreground; in the background the syncing flag is cleared
        // and nothing is requested.
        if (!ProcessUtils.isAppInForeground()) {
            mSyncState.isSyncing = false
            DefaultLogger.fd(TAG, "app in background,stop sync")
            return
        }
        // Fire-and-forget: the retention days arrive through their own callback, and this pull
        // does not wait for them.
        if (mTrashDaysCache == 0) {
            getTrashRetentionPolicyDays()
        }
        mSyncState.isSyncing = true
        DefaultLogger.fd(TAG, "queryMediaData ->")
        // A first sync passes a null token so the client starts from scratch; otherwise the last
        // token asks only for changes since that point.
        Futures.addCallback(
            mDataClient.queryMedia(if (isFirstSync) null else getLastSyncToken()),
            object :
                FutureCallback<QueryMediaResult?> {
                override fun onSuccess(result: QueryMediaResult?) {
                    // Used only for the log line; it is null when the result or its cursor is
                    // null.
                    val count = result?.result()?.count
                    DefaultLogger.fd(TAG, "queryMediaData , onSuccess -> data count = $count ")
                    if (result != null) {
                        // use closes the cursor after it is written, even if writing throws; the
                        // returned flag is whether the page had any rows.
                        val hasMoreMetadata = result.result().use { cursor ->
                            writeMetadataIntoDatabase(cursor!!)
                        }
                        // The token is saved after the page is written, so the next recursive
                        // request continues from this page via getLastSyncToken.
                        writeSyncTokenInDataStore(result.syncToken())
                        // A non-empty page means more may follow. For example, pages of 500, 200
                        // and 0 rows give three queryMedia calls and then one queryDeletedMedia.
                        if (hasMoreMetadata) {
                            queryMediaData(false)
                        } else {
                            queryDeletedMedia()
                        }
                    }
                    // Runs for every page, including when the result is null, so the UI sync
                    // status is refreshed as the chain progresses.
                    SyncStateManager.getInstance().updateSyncStatus()
                }

                override fun onFailure(t: Throwable) {
                    DefaultLogger.e(TAG, "queryMediaData , onFailure -> ${t.message}")
                    t.printStackTrace()
                    mSyncState.isSyncing = false;
                    // These two failures mean the local copy can no longer be trusted: backup
                    // state is reset, the token cleared so the next pull starts from scratch, and
                    // clean work is started; return skips the generic handler below.
                    if (t is GooglePhotosMetadataInvalidatedException
                        || t is ClientUnauthorizedException
                    ) {
                        DefaultLogger.fd(
                            TAG,
                            "GooglePhotosMetadataInvalidatedException ClientUnauthorizedException need clean data."
                        )
                        mSyncState.resetBackupState()
                        writeSyncTokenInDataStore(null)
                        GoogleSyncUtil.startCleanWork(1)
                        return
                    }
                    // Any other failure goes to the exception helper with a retry action that
                    // restarts the owner-data sync; whether that action runs is decided by the
                    // helper.
                    GoogleExceptionHelper.handleException("queryMedia", t, {
                        GoogleSyncUtil.startSyncOwnerData(true)
                    })
                }
            },
            ThreadManager.getExecutor(47)
        )
        // Runs right after the request is registered, not after it completes, so the next token
        // read goes to the data store unless the callback has written a new token first.
        mLastSyncTokenCache = null;
    }

    /**
     * Second stage of a pull, called when a page came back empty; it needs the token from the
     * media stage.
     */
    fun queryDeletedMedia() {
        DefaultLogger.fd(TAG, "queryDeletedMedia ->")
        val lastSyncToken = getLastSyncToken()
        // Without a token there is nothing to compare against, so the method returns early; no
        // purge happens and push works are not started.
        if (lastSyncToken == null) {
            DefaultLogger.fd(TAG, "queryDeletedMedia syncToken is null. ->")
            return
        }

        Futures.addCallback(mDataClient.queryPermanentDeletedMedia(lastSyncToken),
            object :
                FutureCallback<QueryPermanentDeletedMediaResult?> {
                override fun onSuccess(result: QueryPermanentDeletedMediaResult?) {
                    val size = result?.result()?.size
                    DefaultLogger.fd(TAG, "queryDeletedMedia , onSuccess -> data count = $size ")
                    if (result != null) {
                        // Ids in the result are removed locally before the token is advanced, so a
                        // failure while purging leaves the old token in place.
                        updatePurgeMetadataFromDatabase(result.result())
                        writeSyncTokenInDataStore(result.syncToken())
                    }
                    // End of a successful pull: syncing stops, the first-sync flag is set once,
                    // status is refreshed and local changes start pushing.
                    mSyncState.isSyncing = false
                    if (!Preference.sIsFirstSynced()) {
                        Preference.sSetFirstSynced()
                    }
                    SyncStateManager.getInstance().updateSyncStatus()
                    GoogleSyncUtil.beginPushWorks()
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("queryPermanentDeletedMedia", t, null)
                    DefaultLogger.e(
                        TAG,
                        "queryDeletedMedia , onFailure -> ${t.message}"
                    )
                    t.printStackTrace()
                    mSyncState.isSyncing = false
                    // Push works start on failure too, so local changes are uploaded even when the
                    // deleted-media step fails.
                    GoogleSyncUtil.beginPushWorks()
                }
            }, ThreadManager.getExecutor(47))
    }

    /**
     * Blocks the calling thread on get() until the client returns the preview; any failure is
     * logged and null is returned, which callers must handle.
     */
    fun getMediaPreview(photosMediaId: String, downloaderType: DownloadType): AssetFileDescriptor? {
        var assetFileDescriptor: AssetFileDescriptor? = null
        try {
            assetFileDescriptor =
                mDataClient.getMediaPreview(photosMediaId, getPreviewSize(downloaderType)).get()
        } catch (t: Throwable) {
            DefaultLogger.e(TAG, "getGooglePhotosSyncStatus , onFailure -> ${t.message}")
        }
        return assetFileDescriptor
    }

    /**
     * The client reports progress and completion to the listener on executor 111; only a
     * synchronous throw from the call itself is caught here and turned into an onError on the
     * listener's inner listener.
     */
    fun downloadOriginFile(
        photosMediaId: String,
        fileDir: String,
        fileName: String,
        downloadListener: GoogleDownloadManager.DownloadListener
    ) {
        try {
            mDataClient.downloadFullFile(
                downloadListener,
                ThreadManager.getExecutor(111),
                photosMediaId,
                fileDir,
                fileName
            )
        } catch (t: Throwable) {
            downloadListener.listener?.onError("downloadFullFile api catch")
            DefaultLogger.fd(TAG, "downloadOriginFile , onFailure -> ${t.message}")

        }
    }


    /**
     * Cancels a running download by the id the client assigned; any exception is only logged.
     */
    fun cancerDownloadOriginFile(id: Int) {
        try {
            DefaultLogger.fd(TAG, "cancer downloader id = $id")
            mDataClient.cancelDownload(id)
        } catch (t: Throwable) {
            logw("cancerDownloadOriginFile , onFailure -> ${t.message}", TAG)
        }
    }

    /**
     * The dialog is built by the client from the media ids and bundle; back is only called on
     * failure, never on success.
     */
    fun showPermanentDeleteConfirmationDialog(
        list: List<String?>,
        bundle: Bundle?,
        launcher: ActivityResultLauncher<IntentSenderRequest>?,
        back: DialogOperateCallBack?
    ) {
        DefaultLogger.fd(
            TAG,
            "showPermanentDeleteConfirmationDialog -> mediaIdList.size=${list.size} " + "\nmediaIdList=$list"
        )
        Futures.addCallback(mDataClient.getPermanentDeleteConfirmationDialog(
            list,
            bundle
        ),
            object :
                FutureCallback<PendingIntent?> {
                // A null pending intent ends the flow silently: nothing is shown and back is not
                // called.
                override fun onSuccess(pendingIntent: PendingIntent?) {
                    if (pendingIntent != null) {
                        if (launcher == null) {
                            logw(
                                "showPermanentDeleteConfirmationDialog -> onFailure -> intentLauncher is null",
                                TAG
                            )
                        }
                        try {
                            // With no launcher on versions above TIRAMISU, the pending intent is
                            // sent directly with background activity starts allowed; with no
                            // launcher on older versions only the warning above is logged.
                            if (launcher == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                                val activityOptions = ActivityOptions.makeBasic()
                                activityOptions.pendingIntentBackgroundActivityStartMode =
                                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                                pendingIntent.send(activityOptions.toBundle())
                            }
                            launcher?.launch(
                                IntentSenderRequest.Builder(pendingIntent).build()
                            )
                        } catch (e: Exception) {
                            DefaultLogger.e(
                                TAG,
                                "showPermanentDeleteConfirmationDialog ERROR -> ",
                                e
                            )
                            GoogleExceptionHelper.handleException("Google DeleteConfirmationDialog launch", e, null)
                            back?.onFailure()
                        }
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("getPermanentDeleteConfirmationDialog", t, null)
                    DefaultLogger.e(
                        TAG,
                        "showPermanentDeleteConfirmationDialog -> onFailure -> ${t.message}"
                    )
                    t.printStackTrace()
                    back?.onFailure()
                }
            }, ThreadManager.getExecutor(47))
    }

    /**
     * Asks the client for an intent that opens the connection promo; failures are logged and
     * handled by the exception helper but never reported to the caller.
     */
    fun showConnectionPromo(intentLauncher: ActivityResultLauncher<IntentSenderRequest>?) {
        Futures.addCallback(mDataClient.intentToOpenConnectionPromoInPhotos,
            object :
                FutureCallback<PendingIntent?> {
                override fun onSuccess(pendingIntent: PendingIntent?) {
                    if (pendingIntent != null) {
                        if (intentLauncher == null) {
                            logw(
                                "showConnectionPromo -> onFailure -> intentLauncher is null",
                                TAG
                            )
                        }
                        try {
                            intentLauncher?.launch(
                                IntentSenderRequest.Builder(pendingIntent).build()
                            )
                        } catch (e: Exception) {
                            GoogleExceptionHelper.handleException("Google showConnectionPromo launch", e, null)
                        }
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("showConnectionPromo", t, null)
                    DefaultLogger.e(TAG, "showConnectionPromo -> onFailure -> ${t.message}")
                    t.printStackTrace()
                }
            }, ThreadManager.getExecutor(47))
    }

    /**
     * A null status is logged but not passed on; on failure the listener is not called.
     */
    fun getGooglePhotosSyncStatus(listener: GoogleSyncUtil.BackupStatusCallBackListener?) {
        DefaultLogger.fd(TAG, "getGooglePhotosSyncStatus ->")
        Futures.addCallback(mDataClient.photosBackupStatus,
            object :
                FutureCallback<GooglePhotosBackupStatus?> {
                override fun onSuccess(result: GooglePhotosBackupStatus?) {
                    DefaultLogger.fd(
                        TAG,
                        "getGooglePhotosSyncStatus , onSuccess -> result = ${result.toString()} "
                    )
                    if (result != null) {
                        listener?.onCallSuccess(result)
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("photosBackupStatus", t, null)
                    DefaultLogger.e(
                        TAG,
                        "getGooglePhotosSyncStatus , onFailure -> ${t.message}"
                    )
                    t.printStackTrace()
                }

            },
            ThreadManager.getExecutor(47))
    }

    /**
     * Registration is posted to the work handler so the caller does not wait for it; the status
     * callback then runs on executor 31. The try only catches errors from posting, not from the
     * registration inside the runnable.
     */
    fun registerCallBack(googlePhotosBackupStatusCallback: GooglePhotosBackupStatusCallback) {
        try {
            com.miui.gallery.util.concurrent.ThreadManager.getWorkHandler().post(Runnable {
                mDataClient.setGooglePhotosBackupStatusCallback(
                    googlePhotosBackupStatusCallback,
                    ThreadManager.getExecutor(31)
                )
            })
        } catch (e: Exception) {
            DefaultLogger.e(TAG, e)
        }
    }

    /**
     * Cache first, then the data store; null means no pull has stored a token yet or the token was
     * cleared.
     */
    fun getLastSyncToken(): ByteArray? {
        if (mLastSyncTokenCache != null) {
            return mLastSyncTokenCache
        }
        return mDataOperate.getSyncTokenFromDataStore(mContext)
    }

    /**
     * Cache and data store are updated together under the lock; writing null also sets the cache
     * to null, so later reads fall back to the data store.
     */
    @Synchronized
    fun writeSyncTokenInDataStore(tokenData: ByteArray?) {
        this.mLastSyncTokenCache = tokenData
        logi("updateGoogleSyncToken:${tokenData}", TAG)
        mDataOperate.writeSyncTokenToDataStore(tokenData)

    }

    /**
     * Must be given an open cursor; the row count checked after writing is what queryMediaData
     * uses as its "more pages" signal.
     */
    @Synchronized
    fun writeMetadataIntoDatabase(mediaItemResults: Cursor): Boolean {
        val start = System.currentTimeMillis()
        mDataOperate.handleMetadata(mContext, mediaItemResults)
        DefaultLogger.fd(TAG, "pull cloud data cast ${System.currentTimeMillis() - start} ms")
        return mediaItemResults.count > 0
    }

    /**
     * Hands the ids to the data-operate layer to remove locally; returns true when at least one id
     * was given.
     */
    @Synchronized
    fun updatePurgeMetadataFromDatabase(mediaItemResults: List<String>): Boolean {
        mDataOperate.handlePurgeMetadata(mediaItemResults)
        return mediaItemResults.isNotEmpty()
    }

    /**
     * ORIGIN kinds map to ORIGINAL, THUMBNAIL kinds to HIGH_RES and MICRO kinds to THUMBNAIL. The
     * when covers every DownloadType, so adding a new value fails compilation here until it is
     * mapped.
     */
    fun getPreviewSize(downloaderType: DownloadType): PreviewSize {
        var previewSize = PreviewSize.UNSPECIFIED
        previewSize = when (downloaderType) {
            DownloadType.ORIGIN, DownloadType.ORIGIN_BATCH, DownloadType.ORIGIN_FORCE -> {
                PreviewSize.ORIGINAL
            }
            DownloadType.THUMBNAIL, DownloadType.THUMBNAIL_BATCH -> {
                PreviewSize.HIGH_RES
            }
            DownloadType.MICRO_BATCH, DownloadType.MICRO -> {
                PreviewSize.THUMBNAIL
            }
        }
        return previewSize
    }

    /**
     * Returns true as soon as the request is queued, not when it succeeds; the outcome arrives
     * only through the listener.
     */
    fun moveToTrash(
        mediaIdList: List<String>,
        listener: GoogleSyncUtil.OperateToGoogleCallBackListener?
    ): Boolean {
        DefaultLogger.fd(
            TAG,
            "moveToTrash -> pushSize=${mediaIdList.size} " + "\nmediaIds:$mediaIdList"
        )
        Futures.addCallback(
            mDataClient.moveToTrash(mediaIdList),
            object :
                FutureCallback<MoveToTrashResult?> {
                override fun onSuccess(textResult: MoveToTrashResult?) {
                    DefaultLogger.fd(
                        TAG,
                        "moveToTrash , onSuccess ->  pushSize:${mediaIdList.size}"
                    )
                    // A null result gives no callback at all, so the listener hears neither
                    // success nor failure.
                    if (textResult != null) {
                        listener?.onCallSuccess(textResult.result())
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("moveToTrash", t, null)
                    DefaultLogger.e(
                        TAG,
                        "moveToTrash , onFailure -> ${t.message}"
                    )
                    // A throwable without a message is passed on as the text "null".
                    listener?.onCallFail(t.message.toString())
                }
            },
            ThreadManager.getExecutor(47),
        )
        return true
    }

    /**
     * Same pattern as moveToTrash, but the listener receives the client's Boolean directly.
     */
    fun permanentDelete(
        mediaIdList: List<String>,
        listener: GoogleSyncUtil.PurgedCallBackListener?
    ): Boolean {
        DefaultLogger.fd(
            TAG,
            "permanentDelete -> pushSize=${mediaIdList.size} " + "\nmediaIds:$mediaIdList"
        )
        Futures.addCallback(
            mDataClient.permanentDelete(mediaIdList),
            object :
                FutureCallback<Boolean?> {
                override fun onSuccess(result: Boolean?) {
                    DefaultLogger.fd(
                        TAG,
                        "permanentDelete , onSuccess ->  pushSize:${mediaIdList.size}"
                    )
                    if (result != null) {
                        listener?.onCallSuccess(result)
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("permanentDelete", t, null)
                    DefaultLogger.e(
                        TAG,
                        "permanentDelete , onFailure -> ${t.message}"
                    )
                    listener?.onCallFail(t.message.toString())
                }
            },
            ThreadManager.getExecutor(47),
        )
        return true
    }

    /**
     * Same as permanentDelete except that it calls the client's retrying variant; any retrying
     * happens inside the client.
     */
    fun permanentDeleteWithRetry(
        mediaIdList: List<String>,
        listener: GoogleSyncUtil.PurgedCallBackListener?
    ): Boolean {
        DefaultLogger.fd(
            TAG,
            "permanentDeleteWithRetry -> pushSize=${mediaIdList.size} " + "\nmediaIds:$mediaIdList"
        )
        Futures.addCallback(
            mDataClient.permanentDeleteWithRetry(mediaIdList),
            object :
                FutureCallback<Boolean?> {
                override fun onSuccess(result: Boolean?) {
                    DefaultLogger.fd(
                        TAG,
                        "permanentDeleteWithRetry , onSuccess ->  pushSize:${mediaIdList.size}"
                    )
                    if (result != null) {
                        listener?.onCallSuccess(result)
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("permanentDeleteWithRetry", t, null)
                    DefaultLogger.e(
                        TAG,
                        "permanentDeleteWithRetry , onFailure -> ${t.message}"
                    )
                    listener?.onCallFail(t.message.toString())
                }
            },
            ThreadManager.getExecutor(47),
        )
        return true
    }

    /**
     * Same pattern as moveToTrash: true on queueing, result or failure message through the
     * listener, and no callback for a null result.
     */
    fun favorite(
        mediaIdList: List<String>,
        listener: GoogleSyncUtil.OperateToGoogleCallBackListener?
    ): Boolean {
        DefaultLogger.fd(
            TAG,
            "favorite -> pushSize=${mediaIdList.size} " + "\nmediaIds:$mediaIdList"
        )
        Futures.addCallback(
            mDataClient.favorite(mediaIdList),
            object :
                FutureCallback<FavoriteResult?> {
                override fun onSuccess(textResult: FavoriteResult?) {
                    DefaultLogger.fd(
                        TAG,
                        "favorite , onSuccess ->  pushSize:${mediaIdList.size}"
                    )
                    if (textResult != null) {
                        listener?.onCallSuccess(textResult.result())
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("favorite", t, null)
                    DefaultLogger.e(
                        TAG,
                        "favorite , onFailure -> ${t.message}"
                    )
                    listener?.onCallFail(t.message.toString())
                }
            },
            ThreadManager.getExecutor(47),
        )
        return true
    }

    /**
     * Mirror of favorite for removing the favorite mark, with the same listener rules.
     */
    fun unFavorite(
        mediaIdList: List<String>,
        listener: GoogleSyncUtil.OperateToGoogleCallBackListener?
    ): Boolean {
        DefaultLogger.fd(
            TAG,
            "unFavorite -> pushSize=${mediaIdList.size} " + "\nmediaIds:$mediaIdList"
        )
        Futures.addCallback(
            mDataClient.unfavorite(mediaIdList),
            object :
                FutureCallback<UnfavoriteResult?> {
                override fun onSuccess(unfavoriteResult: UnfavoriteResult?) {
                    DefaultLogger.fd(
                        TAG,
                        "unFavorite , onSuccess ->  pushSize:${mediaIdList.size}"
                    )
                    if (unfavoriteResult != null) {
                        listener?.onCallSuccess(unfavoriteResult.result())
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("unFavorite", t, null)
                    DefaultLogger.e(
                        TAG,
                        "unFavorite , onFailure -> ${t.message}"
                    )
                    listener?.onCallFail(t.message.toString())
                }
            },
            ThreadManager.getExecutor(47),
        )
        return true
    }

    /**
     * Same pattern again; the success log also lists the ids restored.
     */
    fun restoreFromTrash(
        mediaIdList: List<String>,
        listener: GoogleSyncUtil.OperateToGoogleCallBackListener?
    ): Boolean {
        DefaultLogger.fd(
            TAG,
            "restoreFromTrash -> pushSize=${mediaIdList.size} " + "\nmediaIds:$mediaIdList"
        )
        Futures.addCallback(
            mDataClient.restoreFromTrash(mediaIdList),
            object :
                FutureCallback<RestoreFromTrashResult?> {
                override fun onSuccess(textResult: RestoreFromTrashResult?) {
                    DefaultLogger.fd(
                        TAG,
                        "restoreFromTrash , onSuccess -> pushSize:${mediaIdList.size}  ids: $mediaIdList"
                    )
                    if (textResult != null) {
                        listener?.onCallSuccess(textResult.result())
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("restoreFromTrash", t, null)
                    DefaultLogger.e(
                        TAG,
                        "restoreFromTrash , onFailure -> ${t.message}"
                    )
                    listener?.onCallFail(t.message.toString())
                }
            },
            ThreadManager.getExecutor(47),
        )
        return true
    }

    /**
     * Returns true as soon as the request is queued; a non-null result is cached and persisted, a
     * failure leaves the cache at its old value.
     */
    fun getTrashRetentionPolicyDays(): Boolean {
        Futures.addCallback(
            mDataClient.trashRetentionPolicyDays,
            object :
                FutureCallback<Int?> {
                override fun onSuccess(textResult: Int?) {
                    if (textResult != null) {
                        logi("trashRetentionPolicyDays , onSuccess -> $textResult", TAG)
                        updateTrashRetentionPolicyDays(textResult)
                    }
                }

                override fun onFailure(t: Throwable) {
                    GoogleExceptionHelper.handleException("getTrashRetentionPolicyDays", t, null)
                    logw(
                        "getTrashRetentionPolicyDays , onFailure -> ${t.message}",
                        TAG
                    )
                }
            },
            ThreadManager.getExecutor(47),
        )
        return true
    }

    /**
     * Once a nonzero value is stored here, queryMediaData stops fetching the retention days on
     * later pulls.
     */
    fun updateTrashRetentionPolicyDays(trashDays: Int) {
        mTrashDaysCache = trashDays
        mDataOperate.updateTrashRetentionPolicyDays(trashDays)
    }

    /**
     * Reports one MEDIA_PREVIEW impression to the client; nothing is returned or awaited.
     */
    fun glLogImpression() {
        mDataClient.logImpression(ImpressionEnum.MEDIA_PREVIEW)
    }
}
