/*
 * Caches the latest Google Photos backup status and answers the app's global sync-state queries
 * from it. updateSyncStatus asks GoogleBackupHelper for the backup state, requests the Google
 * Photos status through GoogleSyncUtil and registers this object as a callback once. The status
 * and error callbacks all funnel into refreshData. refreshData stores the status, notifies
 * SyncStateManager, may start cleanup or a delayed recheck, updates the account, and schedules an
 * album refresh on the shared work handler. That refresh maps Google's per-folder backup flags
 * onto gallery albums by bucket id and toggles their auto-upload.
 */
package com.miui.gallery.base.syncstate.google

import android.database.Cursor
import android.os.Environment

import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatus
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatusCallback
import com.google.android.libraries.photos.sdk.backup.GooglePhotosCloudStorageQuotaInfo
import com.miui.gallery.GalleryApp
import com.miui.gallery.base.syncstate.IGlobalSyncState
import com.miui.gallery.base.syncstate.SyncStateManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sync.google.model.ExternalAccountInfo
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.transfer.GoogleSyncUtils
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper
import com.miui.gallery.transfer.logic.backup.GoogleBackupInfo
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.LiveDataBus
import com.miui.gallery.util.MediaAndAlbumOperations
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A single shared instance holds all state. Each callback and getter reads or writes the same
 * fields, so one status arriving changes the answers of every getter at once.
 */
internal object GoogleSyncStateImpl : GoogleBackupHelper.BackupStatusCallBack, GooglePhotosBackupStatusCallback,
    GoogleSyncUtil.BackupStatusCallBackListener, IGlobalSyncState {

    private var mAccountInfo: ExternalAccountInfo? = null

    /**
     * Marked volatile so a status written by a callback is seen by getters on other threads. Null
     * means no status has arrived yet, it was reset, or an error cleared it.
     */
    @Volatile
    private var mGooglePhotosBackupStatus: GooglePhotosBackupStatus? = null
    private var mIsSyncing = AtomicBoolean(false)
    /**
     * Guards GoogleSyncUtil.registerCallBack so that later updateSyncStatus calls don't register
     * this object again.
     */
    private var isRegisterCallBack = false
    /**
     * Holds the isBackupEnabled value from the previous refreshData. Comparing it with the new
     * value detects a switch from enabled to disabled.
     */
    private var mCacheBackupStatus: Boolean = false
    /**
     * Album id, kept as a string, whose folder backup flag is posted to LiveDataBus when
     * refreshAlbumSyncStatus matches it.
     */
    private var mTargetAlbumId: String? = null;
    /**
     * String form of the last processed deviceFolderStatusList. An equal list, ignoring case,
     * skips the whole album refresh.
     */
    private var mAlbumSyncStatusDataCache: String? = null
    override var isSyncing: Boolean
        get() = mIsSyncing.get()
        set(isSyncing) {
            mIsSyncing.set(isSyncing)
        }

    override val isWaitingForNetworkConnection: Boolean
        get() {
        // Like the other getters: a missing status or disabled backup reports
        // false here.
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupStateDetail ==
        GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.WAITING_FOR_NETWORK_CONNECTION
    }

    override val isBatteryLow: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupStateDetail ==
        GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.LOW_BATTERY
    }

    override val isSyncUnknownError: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupStateDetail ==
        GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.UNKNOWN
    }


    override val isUploading: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupState ==
        GooglePhotosBackupStatus.GooglePhotosBackupState.BACKUP_IN_PROGRESS
    }

    override val isUploadCompleted: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupState ==
        GooglePhotosBackupStatus.GooglePhotosBackupState.BACKUP_COMPLETED
    }

    override val isBackupUnknown: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupState ==
        GooglePhotosBackupStatus.GooglePhotosBackupState.BACKUP_UNKNOWN
    }

    override val isBackupEnabled: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.isBackupEnabled == true
    }

    override val accountInfo: ExternalAccountInfo?
        get() {
        return mAccountInfo
    }

    /**
     * Gate for nearly every getter. A null status logs a warning and starts a new status request,
     * so merely reading a property can trigger a fetch. It then returns false; otherwise it
     * returns whether backup is enabled, so a disabled backup makes every state getter false.
     */
    private fun checkStatus(): Boolean {
        val backupStatus = mGooglePhotosBackupStatus
        if (backupStatus == null) {
            logw("mGooglePhotosBackupStatus is null", "GlobalSync--GoogleSyncStateImpl")
            updateSyncStatus()
            return false
        }
        return backupStatus.isBackupEnabled
    }

    override val isWaitingForWifi: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupStateDetail ==
        GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.WAITING_FOR_WIFI
    }

    override val isCloudSpaceLow: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupStateDetail ==
        GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.CLOUD_STORAGE_LOW
    }

    override val isCloudSpaceFull: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosBackupStateDetail ==
        GooglePhotosBackupStatus.GooglePhotosBackupStateDetail.CLOUD_STORAGE_FULL
    }

    override val isCloudLowStorageForUpgrade: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosCloudStorageQuotaInfo?.cloudStorageUsageWarningLevel ==
        GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel.LOW_STORAGE_LEFT
    }

    /**
     * Multiplies before dividing to keep integer precision. For example, 1,500 used of 10,000
     * bytes gives 150,000 / 10,000 = 15, and the result is truncated, not rounded. A zero limit
     * returns 0 instead of dividing by zero.
     */
    override val storageQuotaUsagePercent: Long
        get() {
        if (!checkStatus()) {
            return 0
        }
        val quotaInfo = mGooglePhotosBackupStatus?.googlePhotosCloudStorageQuotaInfo
        return if (quotaInfo != null && quotaInfo.storageQuotaLimitInBytes != 0L) {
            quotaInfo.storageQuotaUsageInBytes * 100 / quotaInfo.storageQuotaLimitInBytes
        } else {
            0
        }
    }

    /**
     * @return the used storage quota in bytes
     */
    override val storageQuotaUsage: Long
        get() {
        // Like the total below, this reports 0 when the limit is zero, even if the usage field
        // holds a value.
        if (!checkStatus()) {
            return 0
        }
        val googlePhotosCloudStorageQuotaInfo = mGooglePhotosBackupStatus?.googlePhotosCloudStorageQuotaInfo
        return if (googlePhotosCloudStorageQuotaInfo != null
            && googlePhotosCloudStorageQuotaInfo.storageQuotaLimitInBytes != 0L
        ) {
            googlePhotosCloudStorageQuotaInfo.storageQuotaUsageInBytes
        } else {
            0
        }
    }

    override val storageQuotaTotal: Long
        get() {
        if (!checkStatus()) {
            return 0
        }
        val googlePhotosCloudStorageQuotaInfo = mGooglePhotosBackupStatus?.googlePhotosCloudStorageQuotaInfo
        return if (googlePhotosCloudStorageQuotaInfo != null
            && googlePhotosCloudStorageQuotaInfo.storageQuotaLimitInBytes != 0L
        ) {
            googlePhotosCloudStorageQuotaInfo.storageQuotaLimitInBytes
        } else {
            0
        }
    }
    

    override val isCloudNoStorageForUpgrade: Boolean
        get() {
        return checkStatus() && mGooglePhotosBackupStatus?.googlePhotosCloudStorageQuotaInfo?.cloudStorageUsageWarningLevel ==
        GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel.NO_STORAGE
    }

    /**
     * Returns imagesRemaining from the remaining-media info, or 0 when backup is off or that info
     * is absent. The video count below follows the same rules.
     */
    override fun syncableImageCount(): Long {
        if (!checkStatus()) {
            return 0L
        }
        val backupStatus = mGooglePhotosBackupStatus
        return if (backupStatus != null) {
            val googlePhotosMediaRemainingToBackUp = backupStatus.googlePhotosMediaRemainingToBackUp
            googlePhotosMediaRemainingToBackUp?.imagesRemaining ?: 0
        } else {
            DefaultLogger.d("GlobalSync--GoogleSyncStateImpl", "mGooglePhotosBackupStatus is null")
            0L
        }
    }

    override fun syncableVideoCount(): Long {
        if (!checkStatus()) {
            return 0L
        }
        val backupStatus = mGooglePhotosBackupStatus
        return if (backupStatus != null) {
            val googlePhotosMediaRemainingToBackUp = backupStatus.googlePhotosMediaRemainingToBackUp
            googlePhotosMediaRemainingToBackUp?.videosRemaining ?: 0
        } else {
            DefaultLogger.d("GlobalSync--GoogleSyncStateImpl", "mGooglePhotosBackupStatus is null")
            0
        }
    }

    /**
     * After the reset, the next getter call goes through checkStatus, finds null and asks for a
     * fresh status.
     */
    override fun resetBackupState() {
        mGooglePhotosBackupStatus = null
    }

    /**
     * Runs from mSyncAlbumStatusTask with the isBackupEnabled value read when the task fires. It
     * copies the folder flags into tempList first, then applies them to gallery albums in one
     * pass.
     */
    private fun refreshAlbumSyncStatus(enabled: Boolean) {
        val tempList: MutableList<DeviceFolderStatus> = ArrayList()

        if (!checkStatus()) {
            return
        }

        // Each return inside this let leaves refreshAlbumSyncStatus itself. A missing folder list
        // or an unchanged list therefore ends the refresh before any database query.
        val existBackupStatus = mGooglePhotosBackupStatus?.let {
            if (it.deviceFolderStatusList == null) {
                return
            }

            mAlbumSyncStatusDataCache?.let { cache ->
                if (StringUtils.equalsIgnoreCase(
                        cache,
                        it.deviceFolderStatusList?.toString()
                    )
                ) {
                    return
                }
            }
            DefaultLogger.fd(
                "GlobalSync--GoogleSyncStateImpl",
                "refreshAlbumSyncStatus"
            )
            val deviceFolderStatusList = it.deviceFolderStatusList
            deviceFolderStatusList?.stream()?.forEach {
                tempList.add(
                    DeviceFolderStatus(
                        it.bucketId,
                        it.isBackupEnabled
                    )
                )
            }

            // The cache is updated before the albums are changed. A later identical list is
            // skipped even if the auto-upload writes below fail.
            mAlbumSyncStatusDataCache =
                it.deviceFolderStatusList.toString()
            it
        }

        existBackupStatus?.let {

            val galleryAllAlbumInfo = getGalleryAllAlbumInfo()
            val enableAlbumList: MutableList<Long> = ArrayList()
            val disableAlbumList: MutableList<Long> = ArrayList()
            // When enabled is false, every album is put on the disable list. Otherwise each album
            // is compared with each folder by bucket id, ignoring case. An album with no matching
            // folder lands on neither list, so its auto-upload setting is left as it is.
            galleryAllAlbumInfo?.forEach {
                if (!enabled) {
                    disableAlbumList.add(it.albumId)
                    return@forEach
                }


                tempList.forEach { deviceFolderStatus ->
                    if (StringUtils.equalsIgnoreCase(it.bucketId, deviceFolderStatus.bucketId)) {
                        if (deviceFolderStatus.isBackupEnabled) {
                            enableAlbumList.add(it.albumId)
                        } else {
                            disableAlbumList.add(it.albumId)
                        }

                        // Lets an observer of the chosen album learn its new backup flag. It fires
                        // only for the folder whose bucket matched that album.
                        if (StringUtils.equalsIgnoreCase(it.albumId.toString(),mTargetAlbumId)) {
                            LiveDataBus.get().with("global_album_backup_status")
                                .postValue(deviceFolderStatus.isBackupEnabled)
                        }
                    }
                    // This log runs for every album-folder pair, matched or not. With A albums and
                    // F folders it writes A×F lines.
                    DefaultLogger.fd(
                        "GlobalSync--GoogleSyncStateImpl",
                        "onPhotosBackupStatusChanged albumId=${it.albumId} bucketId=${it.bucketId}  isBackupEnabled=${deviceFolderStatus.isBackupEnabled}"
                    )
                }
            }

            // Makes at most one batched call per direction instead of one call per album: true
            // turns auto-upload on for the collected ids, and false below turns it off.
            if (BaseMiscUtil.isValid(enableAlbumList)) {
                MediaAndAlbumOperations.doChangeAutoUpload(
                    GalleryApp.sGetAndroidContext(),
                    enableAlbumList.toLongArray(),
                    true, true
                )
            }
            if (BaseMiscUtil.isValid(disableAlbumList)) {
                MediaAndAlbumOperations.doChangeAutoUpload(
                    GalleryApp.sGetAndroidContext(),
                    disableAlbumList.toLongArray(),
                    false, true
                )
            }
        }
        if (existBackupStatus == null) {
            DefaultLogger.d("GlobalSync--GoogleSyncStateImpl", "mGooglePhotosBackupStatus is null")
        }
    }

    override fun setTargetAlbumId(albumId: String?) {
        mTargetAlbumId = albumId
    }

    /**
     * Reads _id and localPath of every album. It drops rows with an empty path and any path
     * containing "DCIM/", so camera folders never reach the matching step. The others get a bucket
     * id computed from the path by GoogleSyncUtils. A null or empty cursor gives an empty list.
     */
    private fun getGalleryAllAlbumInfo(): List<TempAlbumInfo>? {
        return SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(),
            GalleryContract.Album.URI,
            arrayOf(
                "_id",
                "localPath"
            ),
            null,
            null, null,
        ) { cursor: Cursor? ->
            if (cursor != null && cursor.count > 0) {
                val list: MutableList<TempAlbumInfo> = ArrayList()
                while (cursor.moveToNext()) {
                    val albumId = cursor.getLong(0)
                    val albumPath = cursor.getString(1)
                    if (StringUtils.isEmpty(albumPath)) {
                        continue
                    }
                    if (albumPath.contains(Environment.DIRECTORY_DCIM + "/")) {
                        continue
                    }
                    val newBucketId = GoogleSyncUtils.getBucketIdByAlbumPath(albumPath)
                    list.add(TempAlbumInfo(albumId, newBucketId.toString()))
                }
                return@safeQuery list
            } else {
                return@safeQuery emptyList()
            }
        }
    }

    /**
     * Passes this object as the GoogleBackupHelper callback, so later state changes arrive through
     * backupStatusCallback.
     */
    override fun updateSyncStatus() {
        val backupStatus = GoogleBackupHelper.getSingleton().getBackupStatus(this)
        // Only state types 4 and 5 lead to a Google Photos status request. Any other type leaves
        // the cached status as it is.
        when (backupStatus.type) {
            4 -> {
                GoogleSyncUtil.getGooglePhotosSyncStatus(this)
            }
            5 -> {
                GoogleSyncUtil.getGooglePhotosSyncStatus(this)
            }
            else -> {
            }
        }
        if (!isRegisterCallBack) {
            GoogleSyncUtil.registerCallBack(this)
            isRegisterCallBack = true
            DefaultLogger.d("GlobalSync--GoogleSyncStateImpl", "registerGoogleCallBack")
        }
    }

    /**
     * Unlike updateSyncStatus, this reacts only to type 4. A type 5 arriving here requests
     * nothing.
     */
    override fun backupStatusCallback(info: GoogleBackupInfo?) {
        info?.let {
            when {
                info.type == 4 -> {
                    GoogleSyncUtil.getGooglePhotosSyncStatus(this)
                }
            }
        }
    }

    override fun onError(e: GooglePhotosBackupApiException) {
        // Clear the cached status when the backup API reports an error
        if (isBackupEnabled) {
            // With the status cleared, refreshData usually sees the previous flag true and the new
            // flag false. It then takes its null branch, which requests a new status and schedules
            // the recheck in 3 seconds.
            refreshData(null)
        }
        DefaultLogger.e("GlobalSync--GoogleSyncStateImpl", "onError: $e")
    }

    override fun onPhotosBackupStatusChanged(photosBackupStatus: GooglePhotosBackupStatus) {
        refreshData(photosBackupStatus)
    }

    /**
     * Replaces mAccountInfo only when the status carries account information. A missing status or
     * account keeps the old value, so this never clears it.
     */
    private fun updateAccountInfo() {
        val firstAccountInformation = mGooglePhotosBackupStatus?.accountInformation
        firstAccountInformation?.let { info ->
            val accountName = info.accountName
            val displayName = info.displayName
            val profilePhotoUrl = info.profilePhotoUrl
            mAccountInfo = ExternalAccountInfo(accountName, displayName, profilePhotoUrl)

        }
    }

    /**
     * Runs 3 seconds after a null status. If GoogleSyncUtil.checkBackupStatus succeeds, only the
     * enabled flag is recorded. Otherwise cleanup work 1 starts, the same work refreshData starts
     * for a real disable or account change.
     */
    private fun refreshSyncStatus() {
        if (GoogleSyncUtil.checkBackupStatus()) {
            DefaultLogger.fd(
                "GlobalSync--GoogleSyncStateImpl",
                "Get status, no need to clear data"
            )
            mCacheBackupStatus = isBackupEnabled
        } else {
            DefaultLogger.fd(
                "GlobalSync--GoogleSyncStateImpl",
                "The status still could not be retrieved,need clean data."
            )
            GoogleSyncUtil.startCleanWork(1)
        }
    }

    /**
     * The order matters. The new status is stored first so isBackupEnabled reflects it, while
     * mCacheBackupStatus still holds the previous value. The && binds before the ||, so the branch
     * runs on an enabled-to-disabled change or on an account change.
     */
    private fun refreshData(backupStatus: GooglePhotosBackupStatus?) {
        mGooglePhotosBackupStatus = backupStatus
        // Called after the new status is stored, so the manager reads the updated getters.
        SyncStateManager.getInstance().updateSyncStatus()
        if (mCacheBackupStatus && !isBackupEnabled || accountChange(backupStatus)) {
            // A non-null status here means backup was really turned off or the account changed, so
            // data is cleaned at once. A null status may be a transient error, so a fresh request
            // and a recheck come first.
            if (mGooglePhotosBackupStatus != null) {
                DefaultLogger.fd(
                    "GlobalSync--GoogleSyncStateImpl",
                    "mGooglePhotosBackupStatus is not null,need clean data."
                )
                GoogleSyncUtil.startCleanWork(1)
            } else {
                DefaultLogger.fd(
                    "GlobalSync--GoogleSyncStateImpl",
                    "status is null,try Revive google photos backup."
                )
                updateSyncStatus()
                // Removing before posting keeps at most one recheck pending. Several errors within
                // 3 seconds lead to a single refreshSyncStatus run.
                ThreadManager.getWorkHandler().removeCallbacks(recheckBackupStatusTask)
                ThreadManager.getWorkHandler()
                    .postDelayed(recheckBackupStatusTask, 3000L)
            }
        }
        // This runs after the accountChange check, so that check compared the new status with the
        // previous account.
        updateAccountInfo()
        mCacheBackupStatus = isBackupEnabled

        // The same debounce applies here. A burst of status changes within 3 seconds leads to one
        // album refresh, using the latest isBackupEnabled.
        ThreadManager.getWorkHandler().removeCallbacks(mSyncAlbumStatusTask)
        ThreadManager.getWorkHandler()
            .postDelayed(mSyncAlbumStatusTask, 3000L)
        DefaultLogger.d(
            "GlobalSync--GoogleSyncStateImpl",
            "onPhotosBackupStatusChanged isBackupEnabled=${isBackupEnabled}"
        )
    }

    /**
     * Returns false when no account has been stored yet, as on the first status, or when the
     * status is null. It returns true when the status has no account information, because
     * mAccountInfo is non-null at that point. Otherwise it compares account names, ignoring case,
     * so "User@x" versus "user@x" is not a change.
     */
    private fun accountChange(backupStatus: GooglePhotosBackupStatus?): Boolean {
        if (mAccountInfo == null) {
            return false;
        }
        if (backupStatus == null) {
            return false
        }
        val accountInformation = backupStatus.accountInformation
        accountInformation ?: return mAccountInfo != null
        return !StringUtils.equalsIgnoreCase(
            accountInformation.accountName,
            mAccountInfo!!.accountName
        )
    }

    /**
     * The two tasks are kept as fields so removeCallbacks can find the same instances that were
     * posted earlier.
     */
    private val mSyncAlbumStatusTask = Runnable {
        refreshAlbumSyncStatus(isBackupEnabled)
    }

    private val recheckBackupStatusTask = Runnable {
        refreshSyncStatus()
    }

    override fun onCallSuccess(status: GooglePhotosBackupStatus) {
        refreshData(status)
    }

    /**
     * Pairs a gallery album id with the bucket id derived from its path. Equality and hashCode use
     * both fields, so two instances are equal only when both values match.
     */
    class TempAlbumInfo(var albumId: Long, var bucketId: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TempAlbumInfo) return false

            if (albumId != other.albumId) return false
            if (bucketId != other.bucketId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = albumId.hashCode()
            result = 31 * result + bucketId.hashCode()
            return result
        }

        override fun toString(): String {
            return "TempAlbumInfo(albumId=$albumId, bucketId=$bucketId)"
        }
    }
}
