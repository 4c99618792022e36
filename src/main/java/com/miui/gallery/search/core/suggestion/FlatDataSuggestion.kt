/*
 * A suggestion section that wraps one piece of flat data of any type, plus a free-form extra, for
 * the given query and section type.
 */
package com.miui.gallery.search.core.suggestion

import com.miui.gallery.search.core.QueryInfo

class FlatDataSuggestion<DATA>(private val info: QueryInfo?, flatData: DATA, private val sectionType: String)
    : BaseSuggestionSection(info, sectionType, null) {
    var extra: Any? = null

    var flatData: DATA = flatData
        private set
}
