/*
 * Serves SuggestionExtras lookups from an insertion-ordered string map and also carries an
 * optional face region rectangle.
 */
package com.miui.gallery.search.core.suggestion

import com.miui.gallery.glide.util.FaceRegionRectF

class FaceRegionSuggestionExtras : SuggestionExtras {
    var mExtras: MutableMap<String, String> = LinkedHashMap()
        private set

    var regionRectF: FaceRegionRectF? = null
        private set

    override fun getExtraColumnNames(): Set<String> {
        return mExtras.keys
    }

    override fun getExtra(key: String): String? {
        return mExtras[key]
    }
}
