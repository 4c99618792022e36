/*
 * Immutable record linking one cloud row to its media store file id, server id, local file path
 * and local group id.
 */
package com.miui.gallery.googlecloud.model

data class CloudData(
    val cloudId: Long,
    val mediaStoreFileId: Long,
    val serverId: String?,
    val localFile: String?,
    val localGroupId: Long
)
