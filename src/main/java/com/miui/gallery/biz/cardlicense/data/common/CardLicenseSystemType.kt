package com.miui.gallery.biz.cardlicense.data.common

import androidx.annotation.StringRes
import com.miui.gallery.R
import com.miui.gallery.util.ResourceUtils

/**
 * The card licence kinds that the app fills itself from the recognition results. The constant's
 * name is what the cardLicense table stores in its name column and what the cloud rules name, so
 * the constants keep those lower-case names; their order is the default sort order.
 */
enum class CardLicenseSystemType(@StringRes private val titleRes: Int) {
    id_card(R.string.id_card),
    bank_card(R.string.bank_card);

    val displayName: String
        get() = ResourceUtils.getString(titleRes)

    companion object {
        @JvmStatic
        fun fromName(name: String?): CardLicenseSystemType? = entries.firstOrNull { it.name == name }
    }
}
