/*
 * Pairs a bucket id with whether backup is on for that folder.
 */
package com.miui.gallery.cloud.syncstate.google

data class DeviceFolderStatus(
    val bucketId: String,
    val isBackupEnabled: Boolean
)
