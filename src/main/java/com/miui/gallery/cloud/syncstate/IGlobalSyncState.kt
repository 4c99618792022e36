/*
 * Defines the read-only view of backup and sync status that each backend exposes. Callers get an
 * instance from GlobalSyncStateFactory and read it without knowing which backend is active.
 */
package com.miui.gallery.cloud.syncstate

import com.miui.gallery.sync.google.model.ExternalAccountInfo

interface IGlobalSyncState {

    val accountInfo: ExternalAccountInfo?
    val isBackupEnabled: Boolean
    val isBatteryLow: Boolean
    val isCloudLowStorageForUpgrade: Boolean
    val isCloudNoStorageForUpgrade: Boolean
    val isCloudSpaceFull: Boolean
    val isCloudSpaceLow: Boolean
    val isBackupUnknown: Boolean
    val isSyncUnknownError: Boolean
    val isSyncing: Boolean
    val isUploading: Boolean
    val isUploadCompleted: Boolean
    val isWaitingForNetworkConnection: Boolean
    val isWaitingForWifi: Boolean
    /**
     * A null result leaves the matching DirtyCount field unset in
     * GlobalSyncProcessInfoImpl.getDirtyCount.
     */
    fun syncableImageCount(): Long?
    fun syncableVideoCount(): Long?
}
