/*
 * Holds one media item of a card license, keyed by its own id and linking cardLicenseId to
 * mediaId; only isFavorite can change.
 */
package com.miui.gallery.biz.cardlicense.data.viewbean

data class CardLicenseMediaViewBean(
    val id : Long,
    val cardLicenseId: Long,
    val mediaId: Long,
    val localFilePath: String?,
    val thumbnailFilePath: String?,
    val microFilePath: String?,
    val mimeType: String,
    val fileLength: Long,
    val specialTypeFlags: String?,
    val mixedDataTime: Long,
    val location: String?,
    var isFavorite: Boolean
)
