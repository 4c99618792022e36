package com.miui.gallery.biz.cardlicense.data.viewbean

import com.miui.gallery.biz.cardlicense.data.common.CardLicenseSystemType

/**
 * One card licence kind in the sort order page: its row id in the cardLicense table and its stored
 * name. Two entries are the same when both match.
 */
data class CardLicenseOrderType(val name: String, val id: Long) {

    /**
     * A system kind shows its own title, any other kind the name that the user gave it.
     */
    fun getDisplayName(): String = CardLicenseSystemType.fromName(name)?.displayName ?: name

    fun getDraggableDescription(): String = getDisplayName()

    fun geRootViewDescription(): String = getDisplayName()

    companion object {
        @JvmStatic
        fun fromName(name: String, id: Long): CardLicenseOrderType = CardLicenseOrderType(name, id)
    }
}
