/*
 * Coordinates the gallery's Google Photos sync: it gates user actions on the backup-enabled state
 * and turns them into WorkManager jobs through GalleryWorkManager, each named after its work
 * class. Three AtomicBoolean flags (clearing, media syncing, user operation) make sync requests
 * return early instead of queueing them. In international builds a process-lifecycle observer
 * registers the broadcast receivers at creation, refreshes status and syncs on resume, and
 * releases everything at destroy. Google confirmation dialogs go through ActivityResultLaunchers
 * stored by caller key, so registerForIndentResult must run before
 * showPermanentDeleteConfirmationDialog and unRegisterForIndentResult at teardown.
 */
package com.miui.gallery.sync.google.utils

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatus
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatusCallback
import com.miui.gallery.GalleryApp
import com.miui.gallery.base.syncstate.IGlobalSyncState
import com.miui.gallery.base.syncstate.google.GoogleSyncStateImpl
import com.miui.gallery.cloud.utils.DeleteDataUtil
import com.miui.gallery.googlecloud.GoogleDataRepository
import com.miui.gallery.googlecloud.download.GoogleDownloadManager
import com.miui.gallery.googlecloud.receiver.GalleryForGoogleConnectReceiver
import com.miui.gallery.googlecloud.receiver.GalleryScanDoneNotifyReceiver
import com.miui.gallery.googlecloud.receiver.GooglePhotosReceiver
import com.miui.gallery.googlecloud.works.GalleryWorkManager
import com.miui.gallery.googlecloud.works.local.DeleteAllDataWork
import com.miui.gallery.googlecloud.works.local.MigrateTrashToCloudUtil
import com.miui.gallery.googlecloud.works.local.SyncMediaDataWork
import com.miui.gallery.googlecloud.works.pull.PullOwnerDataWork
import com.miui.gallery.googlecloud.works.push.PushFavoriteWork
import com.miui.gallery.googlecloud.works.push.PushPurgedWork
import com.miui.gallery.googlecloud.works.push.PushRestoreTrashedWork
import com.miui.gallery.googlecloud.works.push.PushTrashedWork
import com.miui.gallery.googlecloud.works.push.PushUnFavoriteWork
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.cloudmanager.remark.RemarkManager
import com.miui.gallery.provider.datarecovery.SaveAndRecoverDataHelper
import com.miui.gallery.scanner.core.ScannerEngine
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.transfer.GoogleSyncTrackUtils
import com.miui.gallery.transfer.GoogleSyncUtils
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper
import com.miui.gallery.transfer.logic.backup.GoogleBackupInfo
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper
import com.miui.gallery.ui.DialogOperateCallBack
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import miuix.appcompat.app.AppCompatActivity

/**
 * Singleton that also receives backup status updates: requestGoogleSync and startSyncMediaData
 * pass this object to GoogleBackupHelper.getBackupStatus, and results come back through
 * backupStatusCallback.
 */
object GoogleSyncUtil : GoogleBackupHelper.BackupStatusCallBack {

    private const val TAG = "GlobalSync--GoogleSyncUtil"

    /**
     * Non-null only between registerScanDoneNotify and unregisterScanDoneNotify; it holds only the
     * most recently created receiver.
     */
    private var mScanDoneNotifyReceiver: GalleryScanDoneNotifyReceiver? = null
    /**
     * Set by startCleanWork and cleared only by resetCleanStatus. While it is true,
     * requestGoogleSync, startSyncMediaData and startSyncOwnerData return early, and further
     * startCleanWork calls are ignored.
     */
    private var mIsClearing = AtomicBoolean(false)
    /**
     * Set by startSyncMediaData and cleared by resetSyncingMediaStatus. While it is set, further
     * media syncs and owner-data pulls are skipped.
     */
    private var mIsSyncingMedia = AtomicBoolean(false)
    /**
     * While this is set, sync requests are dropped, not deferred. userOperationEnd does not replay
     * them.
     */
    private var mUserInOperation = AtomicBoolean(false)
    /**
     * True from process onCreate until the end of the next onResume, so the first resume after a
     * cold start skips the immediate sync.
     */
    val mIsAppColdCreate = AtomicBoolean(false) // app是否进行过冷启动
    val mSyncState: IGlobalSyncState by lazy { GoogleSyncStateImpl }
    private var mCallback: DialogOperateCallBack? = null
    /**
     * Filled by registerForIndentResult and read by showConnectionPromo (key
     * "key_dialog_homepage") and showPermanentDeleteConfirmationDialog. All entries share the
     * single mCallback.
     */
    private val currentLauncher = mutableMapOf<String, ActivityResultLauncher<IntentSenderRequest>>()

    /**
     * Volatile so the flag written in requestGoogleSync is seen by backupStatusCallback on
     * whatever thread delivers the status.
     */
    @Volatile
    private var isNeedReSync = false

    /**
     * Gate for every request, restore and purge entry point: when backup is off, it logs and
     * returns false so that nothing is enqueued.
     */
    fun checkBackupStatus(): Boolean {
        if (!mSyncState.isBackupEnabled) {
            "backup is off,operate fail.".logd(TAG)
            return false
        }
        return true
    }

    /**
     * These are registered with RECEIVER_EXPORTED in onCreate so broadcasts from outside the app
     * can reach them. They are unregistered in onDestroy, which keeps the register and unregister
     * calls paired.
     */
    val mGooglePhotosReceiver: GooglePhotosReceiver by lazy { GooglePhotosReceiver() }
    val mGoogleConnectReceiver: GalleryForGoogleConnectReceiver by lazy { GalleryForGoogleConnectReceiver() }
    private var mProcessObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        // oncreate 肯定发生在应用启动时
        override fun onCreate(owner: LifecycleOwner) {
            // Set before the first onResume arrives so that resume skips its immediate sync.
            mIsAppColdCreate.set(true)
            "onCreate".logi(TAG)
            GalleryApp.sGetAndroidContext().registerReceiver(
                mGooglePhotosReceiver,
                IntentFilter("com.google.android.libraries.photos.sdk.backup.GALLERY_API_METADATA_SYNC"),
                Context.RECEIVER_EXPORTED
            )
            GalleryApp.sGetAndroidContext().registerReceiver(
                mGoogleConnectReceiver,
                IntentFilter("com.miui.gallery.action.REQUEST_SHOW_GOOGLE_CONNECT_PROMO"),
                Context.RECEIVER_EXPORTED
            )
            // The scan-done receiver has the same lifetime as the process lifecycle: it is
            // registered here and removed in onDestroy.
            registerScanDoneNotify()
        }

        override fun onResume(owner: LifecycleOwner) {
            "onResume".logi(TAG)
            // Status is refreshed on every resume, even when no sync follows.
            mSyncState.updateSyncStatus()
            // Example: after a cold start, onCreate sets the flag, so the first onResume skips
            // both syncs and then clears it. A later return from background, with no clean
            // pending, starts both at once.
            if (!isNeedCleanData() && !mIsAppColdCreate.get()) { // 不需要清空，这里就需要立刻同步媒体数据 和 配额数据
                // 1.同步媒体数据
                startSyncMediaData()
                // 2.同步配额数据
                requestGoogleSync()
            }
            // Cleared after the check so only the first resume after creation is skipped.
            mIsAppColdCreate.set(false)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            "onDestroy".logi(TAG)
            // unregisterReceiver throws if the receiver was never registered; these calls rely on
            // onCreate having run first.
            GalleryApp.sGetAndroidContext().unregisterReceiver(mGooglePhotosReceiver)
            GalleryApp.sGetAndroidContext().unregisterReceiver(mGoogleConnectReceiver)
            unregisterScanDoneNotify()
            // 释放资源
            GalleryWorkManager.releaseAll()
        }
    }

    /**
     * Added only in international builds, and posted to the main thread because
     * Lifecycle.addObserver must run there. A late-added observer is replayed onCreate and
     * onResume up to the current process state.
     */
    init {
        if (BaseBuildUtil.isInternational()) {
            ThreadManager.getMainHandler().post {
                ProcessLifecycleOwner.get().lifecycle.addObserver(mProcessObserver)
            }
        }
    }

    /**
     * A null list does nothing. isPersistent selects executeUniqueOneTimeWork or
     * executeOneTimeWork; both use the PushFavoriteWork simple name as the work name.
     */
    fun requestFavorite(mediaIdList: List<String>?, isPersistent: Boolean = true) {
        if (!this.checkBackupStatus()) return
        mediaIdList?.let {
            // The ids are passed as a String array under "favorite_ids", and the worker must read
            // the same key.
            val data = Data.Builder()
                .put("favorite_ids", mediaIdList.toTypedArray())
                .build()
            if (isPersistent) {
                GalleryWorkManager.executeUniqueOneTimeWork(
                    PushFavoriteWork::class.java,
                    data,
                    PushFavoriteWork::class.java.simpleName
                )
            } else {
                GalleryWorkManager.executeOneTimeWork(
                    PushFavoriteWork::class.java,
                    data,
                    PushFavoriteWork::class.java.simpleName
                )
            }
        }
    }

    /**
     * Always enqueued as unique work under the PushTrashedWork name, with the ids under
     * "delete_ids".
     */
    fun requestMoveToTrash(mediaIdList: List<String>?) {
        if (!this.checkBackupStatus()) return
        mediaIdList?.let {
            val data = Data.Builder()
                .put(
                    "delete_ids",
                    mediaIdList.toTypedArray()
                ).build()
            GalleryWorkManager.executeUniqueOneTimeWork(
                PushTrashedWork::class.java,
                data,
                PushTrashedWork::class.java.simpleName
            )
        }
    }

    /**
     * Only mediaIdList is null-checked. When it is present, a null mediaIdAndTypeList is still put
     * under "purge_ids" as a null value. When mediaIdList is null, nothing is enqueued, whatever
     * the first list holds.
     */
    fun requestPurge(mediaIdAndTypeList: List<Long>?, mediaIdList: List<String>?) {
        if (!this.checkBackupStatus()) return
        mediaIdList?.let {
            val data = Data.Builder()
                .put("purge_ids", mediaIdAndTypeList?.toTypedArray())
                .put(
                    "purge_googlemedia_ids", mediaIdList.toTypedArray()
                ).build()
            GalleryWorkManager.executeUniqueOneTimeWork(
                PushPurgedWork::class.java,
                data,
                PushPurgedWork::class.java.simpleName
            )
        }
    }

    /**
     * Same scheme as requestFavorite, using the "unFavorite_ids" key and PushUnFavoriteWork.
     */
    fun requestUnFavorite(mediaIdList: List<String>?, isPersistentWork: Boolean) {
        if (!this.checkBackupStatus()) return
        mediaIdList?.let {
            val data = Data.Builder()
                .put("unFavorite_ids", mediaIdList.toTypedArray())
                .build()

            if (isPersistentWork) {
                GalleryWorkManager.executeUniqueOneTimeWork(
                    PushUnFavoriteWork::class.java,
                    data,
                    PushUnFavoriteWork::class.java.simpleName
                )
            } else {
                GalleryWorkManager.executeOneTimeWork(
                    PushUnFavoriteWork::class.java,
                    data,
                    PushUnFavoriteWork::class.java.simpleName
                )
            }
        }
    }

    /**
     * Enqueues PushRestoreTrashedWork as unique work, with the ids under "restore_ids".
     */
    fun restoreFromTrash(mediaIdList: List<String>?) {
        if (!this.checkBackupStatus()) return
        mediaIdList?.let {
            val data = Data.Builder()
                .put(
                    "restore_ids",
                    mediaIdList.toTypedArray()
                ).build()
            GalleryWorkManager.executeUniqueOneTimeWork(
                PushRestoreTrashedWork::class.java,
                data,
                PushRestoreTrashedWork::class.java.simpleName
            )
        }
    }

    /**
     * 国际版且处于NC模式时，由Home页面处理Google相关弹窗
     */
    @JvmStatic
    fun handleGoogleDialogByHomeActivity(activity: Activity?): Boolean {
        // Both conditions must hold; a non-global build never hands the dialogs to Home.
        return BuildUtil.isGlobal() &&
                FragmentJumpUtil.isNCMode(activity)
    }

    /**
     * Drops the request while clearing or during a user operation. Otherwise it either pulls owner
     * data at once or defers the pull until a status callback reports type 4.
     */
    fun requestGoogleSync() {
        // 正在清除信息
        if (mIsClearing.get() || mUserInOperation.get()) {
            DefaultLogger.fd(TAG, "requestGoogleSync return mIsClearing ${mIsClearing.get()} -- mUserInOperation ${mUserInOperation.get()}")
            return
        }
        DefaultLogger.fd(TAG, "requestGoogleSync")
        // The type is read from the returned status, and the same call registers this object for
        // later status callbacks.
        if (GoogleBackupHelper.getSingleton().getBackupStatus(this).type == 4) {
            startSyncOwnerData()
        } else {
            // 主动请求备份状态
            mSyncState.updateSyncStatus()
            // Stays true until backupStatusCallback sees type 4; status callbacks of any other
            // type leave it waiting.
            isNeedReSync = true // 待备份状态更新完成后，进行数据同步
        }
    }

    /**
     * Skipped when backup is already enabled or the promo was already scheduled. The repository
     * answers asynchronously, and only an explicit true shows the promo; null or false does
     * nothing.
     */
    fun showConnectNotifyDialog(
        activity: AppCompatActivity,
    ) {
        if (mSyncState.isBackupEnabled) return
        if (GoogleSyncSPHelper.isGoogleConnectDialogScheduleShowed()) return
        GoogleDataRepository.shouldConnectToPhotos(object : ConnectCallBackListener {
            override fun onCallSuccess(isShouldConnectToPhotos: Boolean?) {
                isShouldConnectToPhotos?.takeIf { it }?.let {
                    DefaultLogger.fd(TAG, "showConnectNotifyDialog")
                    GoogleSyncTrackUtils.trackExpose("403.102.8.1.31242")
                    // The shown flag is saved before the promo opens, so later calls return at the
                    // check above even if showing fails.
                    GoogleSyncSPHelper.saveIsGoogleConnectDialogScheduleShowed()
                    showConnectionPromo(activity)
                }
            }
        })
    }

    /**
     * If BaseMiscUtil.isValid accepts the launcher map, only the "key_dialog_homepage" launcher is
     * used; without that entry, nothing is shown beyond the exposure track. Otherwise it falls
     * back to an intent through GoogleBackupHelper, holding the activity weakly.
     */
    fun showConnectionPromo(activity: AppCompatActivity) {
        GoogleSyncTrackUtils.trackExpose("403.102.10.1.40320")
        if (BaseMiscUtil.isValid(currentLauncher)) {
            currentLauncher["key_dialog_homepage"]?.let { launcherSender ->
                DefaultLogger.fd(TAG, "showConnectionPromo by launcherSender")
                GoogleDataRepository.showConnectionPromo(launcherSender)
            }
        } else {
            DefaultLogger.fd(TAG, "showConnectionPromo by intent send")
            GoogleBackupHelper.getSingleton()
                .jumpToOpenConnectionPromoInPhotos(WeakReference(activity))
        }
    }

    /**
     * Push work is started through GalleryWorkManager.executePushWork, separate from the
     * per-action request methods.
     */
    fun beginPushWorks() {
        // 触发开始
        GalleryWorkManager.executePushWork()
    }

    /**
     * 第一次进入时 如果符合条件将进行数据清空
     * 1.备份本地数据，如收藏、相册等
     * 2.清空所有本地媒体数据和同步标志位
     * 3.迁移回收站数据
     * 4.重新启动扫描任务
     */
    fun startCleanTaskSynchronizeForFirstEnter() {
        // Does nothing unless isNeedCleanData reports a pending clean. The steps run synchronously
        // on the caller's thread, in the order given above.
        if (!isNeedCleanData()) return // 不需要清空数据
        //备份本地数据信息
        RemarkManager.getInstance();
        SaveAndRecoverDataHelper.dataSave()
        GalleryPreferences.MediaScanner.resetScannerTimeIfNeed();
        //数据保存完成，执行清除本地文件步骤
        DeleteDataUtil.delete(GalleryApp.sGetAndroidContext(), 3);
        // Both flags are cleared after the delete so later sync requests are not blocked.
        resetCleanStatus()
        resetSyncingMediaStatus()
        // 迁移用户的回收站数据
        MigrateTrashToCloudUtil.migrateTrashToCloud()
        // The tag is saved only after migration, so if an earlier step throws, the tag is not
        // saved.
        GoogleSyncSPHelper.saveFirstCleanTag()
        // After the wipe, a scan is triggered with true to rebuild local media.
        ScannerEngine.getInstance().triggerScan(true)
    }

    fun registerScanDoneNotify() {
        mScanDoneNotifyReceiver = GalleryScanDoneNotifyReceiver()
        LocalBroadcastManager.getInstance(GalleryApp.sGetAndroidContext())
            .registerReceiver(
                mScanDoneNotifyReceiver!!,
                IntentFilter("com.miui.gallery.action.SCAN_DONE_NOTIFY")
            )
    }

    /**
     * Safe to call when not registered: a null field is skipped, and it is nulled after
     * unregistering.
     */
    fun unregisterScanDoneNotify() {
        mScanDoneNotifyReceiver?.let {
            LocalBroadcastManager.getInstance(GalleryApp.sGetAndroidContext())
                .unregisterReceiver(it)
            mScanDoneNotifyReceiver = null
        }
    }

    fun isNeedCleanData(): Boolean {
        return GoogleSyncSPHelper.isFirstCleanTag()
    }

    /**
     * Only global builds can report clearing; then either this file's tag or
     * GoogleSyncUtils.isNeedClean is enough.
     */
    fun isClearingDataForGoogle(): Boolean =
        BuildUtil.isGlobal() && (isNeedCleanData() || GoogleSyncUtils.isNeedClean())

    /**
     * mIsClearing stays true after enqueueing until resetCleanStatus runs; this file calls that
     * only in startCleanTaskSynchronizeForFirstEnter. deletePolicy reaches the worker under
     * "deletePolicy".
     */
    fun startCleanWork(deletePolicy: Int) {
        if (mIsClearing.get()) {
            DefaultLogger.fd(TAG, "is Deleting，return")
            return
        }
        mIsClearing.set(true)
        DefaultLogger.fd(TAG, "startCleanWork")
        GalleryWorkManager.executeUniqueOneTimeWork(
            DeleteAllDataWork::class.java,
            Data.Builder().put("deletePolicy", deletePolicy).build(),
            DeleteAllDataWork::class.java.simpleName
        )
    }

    fun resetCleanStatus() {
        mIsClearing.set(false)
    }

    fun userOperationStart() {
        mUserInOperation.set(true)
    }

    fun userOperationEnd() {
        mUserInOperation.set(false)
    }

    fun setTargetAlbumId(targetAlbumId: String?) {
        mSyncState.setTargetAlbumId(targetAlbumId)
    }

    fun resetSyncingMediaStatus() {
        mIsSyncingMedia.set(false)
    }

    /**
     * Defaults to an incremental pull, meaning IS_FULL_UPDATE is false.
     */
    fun startSyncOwnerData() {
        startSyncOwnerData(false)
    }

    fun startSyncOwnerData(isFullUpdate: Boolean) {
        // Any one of these four conditions blocks the pull; the log records all four so the
        // blocking one can be identified.
        if (mSyncState.isSyncing || mIsClearing.get() || mIsSyncingMedia.get() || mUserInOperation.get()) {
            DefaultLogger.fd(TAG, "startSyncOwnerData return mSyncState =${mSyncState.isSyncing} mIsClearing=${mIsClearing.get()} mIsSyncingMedia=${mIsSyncingMedia.get()} mUserInOperation=${mUserInOperation.get()}")
            return
        }
        // 执行拉取配额数据 和 媒体数据
        GalleryWorkManager.executeUniqueOneTimeWork(
            PullOwnerDataWork::class.java,
            Data.Builder().putBoolean("IS_FULL_UPDATE", isFullUpdate).build(),
            PullOwnerDataWork::class.java.simpleName
        )
    }

    fun glLogImpression() {
        GoogleDataRepository.glLogImpression()
    }

    /**
     * Order matters: the guards come first, then a status request that registers this object (so a
     * pending isNeedReSync can be served), then the syncing flag, then the work.
     */
    fun startSyncMediaData() {
        // 正在清除信息
        if (mIsClearing.get() || mUserInOperation.get()) {
            DefaultLogger.fd(TAG, "startSyncMediaData return mIsClearing ${mIsClearing.get()} -- mUserInOperation ${mUserInOperation.get()}")
            return
        }
        // 已经在同步媒体数据，不需要再请求了
        if (mIsSyncingMedia.get()) {
            DefaultLogger.fd(TAG, "startSyncMediaData is running")
            return
        }
        // 主动请求备份状态
        GoogleBackupHelper.getSingleton().getBackupStatus(this)
        // Set before enqueueing so later calls return early until resetSyncingMediaStatus is
        // called.
        mIsSyncingMedia.set(true)
        DefaultLogger.fd(TAG, "startSyncMediaData")
        // 执行拉取媒体数据
        GalleryWorkManager.executeUniqueOneTimeWork(
            SyncMediaDataWork::class.java,
            Data.Builder().build(),
            SyncMediaDataWork::class.java.simpleName
        )
    }

    /**
     * 备份状态更新后，若之前等待重新同步，则开始同步数据
     */
    override fun backupStatusCallback(backupInfo: GoogleBackupInfo?) {
        // A null status is ignored, and other types keep waiting. The pull starts only while a
        // re-sync is pending and the type is 4; the flag is then cleared.
        if (null != backupInfo && isNeedReSync && backupInfo.type == 4) {
            startSyncOwnerData()
            isNeedReSync = false
        }
    }

    /**
     * Declared as fun interfaces so callers can pass lambdas for the single callback.
     */
    fun interface ConnectCallBackListener {
        fun onCallSuccess(isShouldConnectToPhotos: Boolean?)
    }

    fun interface BackupStatusCallBackListener {
        fun onCallSuccess(backupInfo: GooglePhotosBackupStatus)
    }

    /**
     * These are plain interfaces because they carry both success and failure callbacks.
     */
    interface PurgedCallBackListener {
        fun onCallSuccess(isPurgedSuccess: Boolean?)
        fun onCallFail(message: String)
    }

    interface OperateToGoogleCallBackListener {
        fun onCallSuccess(cursor: Cursor)
        fun onCallFail(message: String)
    }

    /**
     * Unlike the request methods, this reports "backup is off" to the listener instead of failing
     * silently. toList hands the repository its own copy of the ids.
     */
    fun purgeDelete(mediaIdList: List<String>, purgedCallBackListener: PurgedCallBackListener?) {
        if (!this.checkBackupStatus()) {
            purgedCallBackListener?.onCallFail("backup is off")
            return
        }
        GoogleDataRepository.permanentDelete(mediaIdList.toList(), purgedCallBackListener)
    }

    fun queryMediaData(isUseCache: Boolean) {
        // Skipped while a sync is running; otherwise the repository decides whether to use the
        // cache.
        if (mSyncState.isSyncing) return
        GoogleDataRepository.queryMediaData(isUseCache)

    }

    /**
     * Delegates to the repository; the result is nullable, so callers must handle no preview.
     */
    fun getMediaPreview(photosMediaId: String, downloaderType: DownloadType): AssetFileDescriptor? {
        return GoogleDataRepository.getMediaPreview(photosMediaId, downloaderType)
    }

    /**
     * The result arrives through downloadListener, not the return value; the returned Unit comes
     * from the repository call.
     */
    fun downloadOriginFile(
        photosMediaId: String,
        fileDir: String,
        fileName: String,
        downloadListener: GoogleDownloadManager.DownloadListener,
    ) {
        return GoogleDataRepository.downloadOriginFile(
            photosMediaId, fileDir, fileName, downloadListener
        )
    }

    /**
     * Cancels by the numeric id of a started download, through the repository's
     * cancerDownloadOriginFile.
     */
    fun cancelDownloadOriginFile(downloadId: Int) {
        GoogleDataRepository.cancerDownloadOriginFile(downloadId)
    }

    fun getGooglePhotosSyncStatus(
        callback: BackupStatusCallBackListener,
    ) {
        // The repository delivers the status to callback.
        GoogleDataRepository.getGooglePhotosSyncStatus(callback)

    }

    /**
     * 展示 Google 提供的删除确认框，删除完成之后，activity的回调也会收到，可以以此来操作
     *
     * 使用key的方式来定位录入框的activity，需要在页面初始化处调用 registerForIndentResult 注册唯一标识的ActivityResultLauncher接收器，并在页面destroy的时机 调用 unRegisterForIndentResult
     * 进行接受器的销毁
     */
    fun showPermanentDeleteConfirmationDialog(
        key: String,
        mediaIdList: List<String?>,
        extra: Bundle?,
        callBack: DialogOperateCallBack?,
    ) {
        // Stored before the dialog is requested so that the launcher's result lambda can reach it.
        // When no launcher is registered under key, a null launcher is passed to the repository.
        mCallback = callBack
        currentLauncher[key].also {
            GoogleDataRepository.showPermanentDeleteConfirmationDialog(
                mediaIdList, extra, it, callBack
            )
        }
    }

    /**
     * This must run while the activity can still register; registerForActivityResult throws
     * IllegalStateException once the lifecycle is started, and that exception is caught and logged
     * with nothing stored. A non-global build returns without the warning, because return leaves
     * the whole function. RESULT_OK maps to onConfirm, RESULT_CANCELED to onCancer, and other
     * codes are ignored.
     */
    fun registerForIndentResult(key: String, activity: FragmentActivity?) {
        activity?.takeIf { !it.isDestroyed }?.let {
            if (!BuildUtil.isGlobal()) return
            try {
                currentLauncher[key] =
                    activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                        if (result.resultCode == Activity.RESULT_OK) {
                            mCallback?.onConfirm()
                        } else if (result.resultCode == Activity.RESULT_CANCELED) {
                            mCallback?.onCancer()
                        }
                    }
            } catch (exception: IllegalStateException) {
                DefaultLogger.e(TAG, exception)
            }
        } ?: "registerForIndentResult -> onFailure -> activity is null".logw(TAG)
    }

    /**
     * Unregisters and removes only the given key, but clears the shared mCallback whatever the
     * key.
     */
    fun unRegisterForIndentResult(key: String) {
        if (!BuildUtil.isGlobal()) return
        "unRegisterForIndentResult".logd(TAG)
        currentLauncher[key]?.unregister()
        currentLauncher.remove(key)
        mCallback = null
    }

    fun registerCallBack(googlePhotosBackupStatusCallback: GooglePhotosBackupStatusCallback) {
        "registerCallBack".logd(TAG)
        // Forwards the status callback to the repository.
        GoogleDataRepository.registerCallBack(googlePhotosBackupStatusCallback)
    }
}
