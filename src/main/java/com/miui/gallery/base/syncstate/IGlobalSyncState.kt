/*
 * Defines the state contract shared by the cloud backup backends: flags for sync, upload, network,
 * battery and cloud-space conditions, quota figures, account data and syncable counts, plus calls
 * that retarget, reset or refresh that state. GlobalSyncStateFactory hands out implementations of
 * it.
 */
package com.miui.gallery.base.syncstate

import com.miui.gallery.sync.google.model.ExternalAccountInfo

/**
 * Quota values, counts and accountInfo are nullable, so callers must handle an unknown value as
 * well as zero.
 */
interface IGlobalSyncState {
    // 是否正在同步
    var isSyncing: Boolean
    // 是否正在上传
    val isUploading: Boolean
    // 是否成功备份
    val isUploadCompleted: Boolean
    // 是否电量过低
    val isBatteryLow: Boolean
    // 是否WLAN环境
    val isWaitingForWifi: Boolean
    // 是否无网络环境
    val isWaitingForNetworkConnection: Boolean
    // 是否备份未知失败
    val isBackupUnknown: Boolean
    // 是否同步未知失败
    val isSyncUnknownError: Boolean
    // 是否云空间低
    val isCloudSpaceLow: Boolean
    // 是否云空间满
    val isCloudSpaceFull: Boolean
    // 是否云空间升级时低
    val isCloudLowStorageForUpgrade: Boolean
    // 是否云空间升级时无
    val isCloudNoStorageForUpgrade: Boolean

    // 云空间使用百分比
    val storageQuotaUsagePercent: Long?
    // 空间使用
    val storageQuotaUsage: Long?
    // 空间总量
    val storageQuotaTotal: Long?
    // 是否开启了备份
    val isBackupEnabled: Boolean
    // 用户信息
    val accountInfo: ExternalAccountInfo?
    // 可以备份的图片数量
    fun syncableImageCount(): Long?
    // 可以备份的视频数量
    fun syncableVideoCount(): Long?

    fun setTargetAlbumId(targetAlbumId: String?)
    // 重置备份状态
    fun resetBackupState()
    // 更新同步状态
    fun updateSyncStatus()
}
