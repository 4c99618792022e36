package com.miui.gallery.ui.featured.type

import androidx.annotation.StringRes

import com.miui.gallery.R
import com.miui.gallery.util.ResourceUtils

/**
 * `type` is an explicit code from 1 to 9, independent of ordinal, so reordering constants keeps
 * it. CARD_LICENSE_HINT has no title (its section shows none), so its `title` is never read.
 */
enum class MultiItemType(@StringRes val titleResId: Int, val type: Int) {
    TODAY_OF_YEAR(R.string.today_of_year, 1),
    STICKY(R.string.gallery_pinned, 2),
    PEOPLE_AND_PETS(R.string.people_page_label, 3),
    PHOTO_ALBUM(R.string.album_page_label, 4),
    JOURNEY(R.string.journey, 5),
    TIME(R.string.assistant_page_label, 6),
    CREATION(R.string.operation_produce, 7),
    MORE(R.string.more, 8),
    CARD_LICENSE_HINT(0, 9);

    private var customTitle: String? = null

    /**
     * The title is looked up on every read, unless one was set (the people and pets section shows the
     * title that names the people it holds).
     */
    var title: String
        get() = customTitle ?: ResourceUtils.getString(this.titleResId)
        set(value) {
            customTitle = value
        }
}
