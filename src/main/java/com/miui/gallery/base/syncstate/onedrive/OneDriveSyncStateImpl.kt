/*
 * Exposes OneDrive backup state through IGlobalSyncState as a process-wide singleton. Cloud-space
 * flags and the backup switch are read live from OneDriveDataHelper on each access, the syncing
 * flag is held locally, and the other flags, quota values and counts return fixed defaults.
 */
package com.miui.gallery.base.syncstate.onedrive

import com.miui.gallery.base.syncstate.IGlobalSyncState
import com.miui.gallery.sync.google.model.ExternalAccountInfo
import com.miui.gallery.sync.onedrive.OneDriveDataHelper
import java.util.concurrent.atomic.AtomicBoolean

object OneDriveSyncStateImpl: IGlobalSyncState {

    private var mDataHelper = OneDriveDataHelper.getInstance()

    private var mAccountInfo: ExternalAccountInfo? = null
    /**
     * AtomicBoolean makes a write through the isSyncing setter visible to readers on other
     * threads.
     */
    private var mIsSyncing = AtomicBoolean(false);

    /**
     * Runs once, when the object is first accessed.
     */
    init {
        updateSyncStatus()
    }

    override var isSyncing: Boolean
        get() = mIsSyncing.get()
        set(value) {
            mIsSyncing.set(value);
        }
    override val isUploading: Boolean
        get() = false
    override val isUploadCompleted: Boolean
        get() = false
    override val isBatteryLow: Boolean
        get() = false
    override val isWaitingForWifi: Boolean
        get() = false
    override val isWaitingForNetworkConnection: Boolean
        get() = false
    override val isBackupUnknown: Boolean
        get() = false
    override val isSyncUnknownError: Boolean
        get() = false
    /**
     * All four cloud-space flags report the same isNeedUpgrade value, so they are true or false
     * together.
     */
    override val isCloudSpaceLow: Boolean
        get() = mDataHelper.isNeedUpgrade
    override val isCloudSpaceFull: Boolean
        get() = mDataHelper.isNeedUpgrade
    override val isCloudLowStorageForUpgrade: Boolean
        get() = mDataHelper.isNeedUpgrade
    override val isCloudNoStorageForUpgrade: Boolean
        get() = mDataHelper.isNeedUpgrade

    /**
     * Quota figures are 0 rather than null, so callers see a known zero instead of an unknown
     * value.
     */
    override val storageQuotaUsagePercent: Long?
        get() = 0L
    override val storageQuotaUsage: Long?
        get() = 0L
    override val storageQuotaTotal: Long?
        get() = 0L
    override val isBackupEnabled: Boolean
        get() = mDataHelper.isBackupOn
    override val accountInfo: ExternalAccountInfo?
        get() = mAccountInfo

    override fun syncableImageCount(): Long? {
        return 0L
    }

    override fun syncableVideoCount(): Long? {
        return 0L
    }

    override fun updateSyncStatus() {

    }

    override fun setTargetAlbumId(targetAlbumId: String?) {
    }

    override fun resetBackupState() {

    }

}
