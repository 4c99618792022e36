/*
 * Callback handed to result banners so a clicked suggestion can be recorded.
 */
package com.miui.gallery.search.resultpage

import com.miui.gallery.search.core.suggestion.Suggestion

interface IResultMediaItemClickListener {
    fun recordHistoryOnClick(suggestion: Suggestion)
}
