package com.miui.gallery.biz.cardlicense.detail

// The unique key keeps the group id above the lowest seven decimal digits, which hold the media id.
object CardLicenseMediaIntentUtil {

    @JvmStatic
    fun getOriginCardLicenseMediaId(id: Long): Long = id % 10_000_000

    @JvmStatic
    fun getOriginGroupId(id: Long): Long = id / 10_000_000

    /**
     * Group 3 and media 42 give 30_000_042. Media ids must stay below 10_000_000 to split back
     * correctly.
     */
    @JvmStatic
    fun getCardLicenseMediaUniqueKey(cardLicenseMediaId: Long, groupId: Long): Long =
        groupId * 10_000_000 + cardLicenseMediaId
}
