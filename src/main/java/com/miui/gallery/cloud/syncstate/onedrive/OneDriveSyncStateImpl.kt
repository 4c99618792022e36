/*
 * Reports OneDrive backup state through the gallery's global sync-state interface. Backup-enabled
 * and all four storage checks read the data helper on each call, so one upgrade-needed flag drives
 * space-low, space-full and both upgrade conditions together. The sync flag and account info are
 * kept in fields, both image and video counts return zero, and the other status checks return
 * false.
 */
package com.miui.gallery.cloud.syncstate.onedrive

import com.miui.gallery.cloud.syncstate.IGlobalSyncState
import com.miui.gallery.sync.google.model.ExternalAccountInfo
import com.miui.gallery.sync.onedrive.OneDriveDataHelper
import java.util.concurrent.atomic.AtomicBoolean

object OneDriveSyncStateImpl : IGlobalSyncState {
    private var mIsSyncing = AtomicBoolean(false)
    private var mAccountInfo: ExternalAccountInfo? = null
    /**
     * Fetched once when the object is first touched; later queries read the helper's current
     * properties rather than a cached copy.
     */
    private var mDataHelper = OneDriveDataHelper.getInstance()

    /**
     * Property initializers run before this block, so mDataHelper is already set when
     * updateSyncStatus is called.
     */
    init {
        updateSyncStatus()
    }

    fun updateSyncStatus() {
    }

    override fun isSyncing(): Boolean {
        return mIsSyncing.get()
    }

    override fun getAccountInfo(): ExternalAccountInfo? {
        return mAccountInfo
    }

    override fun syncableImageCount(): Long? {
        return 0
    }

    override fun syncableVideoCount(): Long? {
        return 0
    }

    override fun isBackupUnknown(): Boolean {
        return false
    }

    override fun isBackupEnabled(): Boolean {
        return mDataHelper.isBackupOn
    }

    override fun isBatteryLow(): Boolean {
        return false
    }

    override fun isCloudSpaceLow(): Boolean {
        // Space-low and space-full return the same flag, so callers always see both true or both
        // false.
        return mDataHelper.isNeedUpgrade
    }

    override fun isCloudSpaceFull(): Boolean {
        return mDataHelper.isNeedUpgrade
    }

    override fun isCloudLowStorageForUpgrade(): Boolean {
        return mDataHelper.isNeedUpgrade
    }

    override fun isCloudNoStorageForUpgrade(): Boolean {
        return mDataHelper.isNeedUpgrade
    }

    override fun isSyncUnknownError(): Boolean {
        return false
    }

    override fun isUploadCompleted(): Boolean {
        return false
    }

    override fun isUploading(): Boolean {
        return false
    }

    override fun isWaitingForNetworkConnection(): Boolean {
        return false
    }

    override fun isWaitingForWifi(): Boolean {
        return false
    }

}
